import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The splash, the sound prompt, the opening banner and the title, from the MIDlet's start.
 */
public class StartUpTest {
    @Test
    public void startsThroughSoundPromptBannerAndTitleToTheTopMenu() {
        GameScreen screen = Game.start();
        // Before the first frame the state is still -1.
        assertEquals(-1, GameScreen.state);
        // 60 splash frames, then the sound prompt.
        Game.waitForState(106);
        Game.key(-7);
        Game.waitForState(105);
        assertFalse("the right soft key turns the music off", screen.soundOn);
        // The right soft key cuts the banner short; the title then takes any key.
        Game.key(-7);
        Game.waitForState(102);
        Game.key(53);
        // State 2 is the top menu, as ShopTest also checks.
        Game.waitForState(2);
        assertTrue(screen.isShown());
    }
}
