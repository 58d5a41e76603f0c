import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

/** Job: the theme and every sound effect the game names load from audio.dat as MIDI clips. */
public class SoundTest {

    /**
     * Every clip name the game uses. A clip the game starts naming must be added here too.
     */
    static final String[] CLIPS = {"theme", "click", "j_ju", "foul", "s_tic2", "s_ala", "thwump", "ting", "levelup",
        "win", "smartbomb"};

    @Test
    public void everyClipLoads() throws Exception {
        Phone.start();
        Phone.newGame(1);                                   // the game loads its clips as it starts
        Hashtable cache = (Hashtable) Phone.field(Phone.canvas(), "soundCache");
        for (String name : CLIPS) {
            assertTrue(name + " loaded", cache.containsKey(name));
            // Each clip is read again straight from audio.dat, so MidiSystem checks that it is
            // valid MIDI with a length above zero.
            byte[] clip = (byte[]) Phone.call(GameMenuScreen.class, "findResource",
                ResourceLoader.getResourceAsStream("/audio.dat"), name);
            Sequence midi = MidiSystem.getSequence(new ByteArrayInputStream(clip));
            assertTrue(name + " plays for a while", midi.getTickLength() > 0);
        }
    }
}
