import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** Job: the volume item sets the volume and the sound on or off, and both are kept for the next start. */
public class VolumeTest {

    @Test
    public void volumeAndSoundAreSavedAcrossStarts() throws Exception {
        // A fresh home directory, so no record store left by an earlier run decides the result.
        File home = new File("target/volume-home").getAbsoluteFile();
        deleteAll(home);
        System.setProperty("user.home", home.getPath());    // MicroEmulator keeps its record stores there
        // "--rms file" keeps the record stores on disk, where the second JVM reads them.
        Phone.start("--rms", "file");
        Phone.select(8);
        assertTrue(Phone.menuHas("volume: 10"));
        // Each LEFT lowers the volume one step. The menu shows 10 to 8, and the stored volume is
        // 80.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(80, GameMenuScreen.volume);
        assertTrue(Phone.menuHas("volume: 8"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound off", 10, () -> !GameCanvas.soundEnabled && Phone.menuHas("sound is off"));
        Phone.choose(5);                                    // exit: the MIDlet ends
        Phone.waitFor("the confirmation", 10, () -> Phone.mode() == 112);
        Thread loop = Phone.gameLoop();
        // '#' confirms the exit. The loop thread must end before the second start, so that start
        // sees what the exit left on disk.
        GameCanvas.instance.keyPressed(Phone.POUND);
        loop.join(5000);
        assertFalse(loop.isAlive());

        // the next start is a new JVM, as on the phone
        Process next = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), "VolumeTest")
            .redirectErrorStream(true).start();
        // Reading to the end drains the child's merged output, so it cannot block on a full pipe
        // before waitFor. Only the last "settings:" line counts.
        String settings = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (line.startsWith("settings:")) {
                    settings = line;
                }
            }
        }
        next.waitFor();
        assertEquals("settings: volume 80, sound false, menu shows sound is off", settings);
    }

    /** The next start: reports what the game loaded once its menu is up. */
    public static void main(String[] args) throws Exception {
        Phone.start("--rms", "file");
        Phone.select(8);
        System.out.println("settings: volume " + GameMenuScreen.volume + ", sound " + GameCanvas.soundEnabled
            + ", menu shows " + (Phone.menuHas("sound is off") ? "sound is off" : "the volume"));
        // System.exit stops any threads the start left running, so the parent's waitFor returns.
        System.exit(0);
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty one. A
     * missing path lists as null and is passed over.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }
}
