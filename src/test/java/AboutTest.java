/*
 * Writes a JAD with MIDlet-Version 1.2.3, starts the MIDlet on it, opens the about page by menu
 * command 7 and checks its first text: the name, the version and the about line, each ending in
 * CRLF.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Job: the about page shows the about text with the MIDlet's version from its JAD. */
public class AboutTest {

    @Test
    public void aboutShowsTheVersion() throws Exception {
        File jad = new File("target/test-about.jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-Name: Trivia\nMIDlet-Vendor: Program\nMIDlet-Version: 1.2.3\nMIDlet-1: Trivia,,MenuMIDlet\n");
        }
        // With no --rms among these options, Phone.start also keeps the record stores in memory.
        Phone.start("--propertiesjad", jad.getPath());
        Phone.choose(7);
        Phone.waitFor("the about page", 10, () -> Phone.mode() == 108);
        assertEquals("Trivia\r\nVersion 1.2.3\r\nA quiz game in the style of a TV quiz show.\r\n",
            ((java.util.Vector) Phone.field(Phone.canvas(), "pageTexts")).elementAt(0));
        Phone.press(Phone.FIRE);
        Phone.awaitMenu();
    }
}
