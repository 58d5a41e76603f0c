import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of the strings in properties.txt: lookup, the G_ to M_ fallback and the built-in fallbacks. */
public class PropertiesTest {

    @Test
    public void lookupAndFallbacks() throws Exception {
        Phone.start();
        GameMenuScreen canvas = Phone.canvas();
        assertTrue(canvas.getProperty("Trivia0").startsWith("Answer the host's questions"));
        // G_TRIV_RANK1 is not in the file, so the lookup tries M_TRIV_RANK1. The built-in words
        // "none" are used only when neither key is found.
        assertEquals("a G_ key the file lacks is looked up as M_", "Back to school for you!",
            canvas.getLocalized("G_TRIV_RANK1", "none"));
        assertEquals("neither: the built-in words", "new game", canvas.getLocalized("G_NEW_GAME", "new game"));
        assertNull("the end of the instruction pages", canvas.getProperty("Trivia4"));
    }
}
