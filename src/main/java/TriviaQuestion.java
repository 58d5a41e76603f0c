/*
 * Holds one trivia question with its correct answer, three wrong answers and a difficulty, read
 * from a binary stream. Each string is a one-byte unsigned length followed by that many bytes in
 * the platform default encoding. A question record is five such strings followed by one difficulty
 * byte.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TriviaQuestion
{
  String question, answer;
  String[] incorrect;
  int difficulty;
  
  private TriviaQuestion(String question, String answer, String incorrect0, String incorrect1, String incorrect2, int difficulty)
  {
    this.question = question;
    this.answer = answer;
    this.incorrect = new String[]{incorrect0, incorrect1, incorrect2};
    this.difficulty = difficulty;
  }
  
  public final String toString()
  {
    return "QUESTION:\t\t"+question+"\n"+"ANSWER:\t\t"+answer+"\n"+"INCORRECT1:\t"+incorrect[0]+"\n"+"INCORRECT2:\t"+incorrect[1]+"\n"+"INCORRECT3:\t"+incorrect[2]+"\n"+"DIFFICULTY:\t"+difficulty;
  }
  
  public static TriviaQuestion read(DataInputStream dis) throws IOException
  {
    String question = readString(dis);
    String answer = readString(dis);
    String incorrect0 = readString(dis);
    String incorrect1 = readString(dis);
    String incorrect2 = readString(dis);
    // readByte is signed, so stored values above 127 come back negative.
    byte difficulty = dis.readByte();
    
    return new TriviaQuestion(question, answer, incorrect0, incorrect1, incorrect2, (int)difficulty);
  }
  
  public static void writeString(DataOutputStream dos, String str) throws IOException
  {
    byte[] arr = str.getBytes();
    // Strings longer than 255 bytes are cut to fit the one-byte length.
    int len = Math.min(arr.length, 255);
    dos.write(len);
    dos.write(arr, 0, len);
  }
  
  private static String readString(DataInputStream dis) throws IOException
  {
    int len = (dis.readUnsignedByte());
    byte[] buffer = new byte[len];
    
    GameCanvas.readFully(dis, buffer, 0, buffer.length);
    
    String str = new String(buffer);
    
    return str;
  }
  
  public static void skipString(DataInputStream dis) throws IOException
  {
    int len = (dis.readUnsignedByte());
    
    // Moves past a string without decoding it, using the same length prefix.
    dis.skipBytes(len);
  }
}
