import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The top menu's last row shows the exit text, then ends the MIDlet.
 */
public class ExitTest {
    @Test
    public void exitRowEndsTheMidlet() {
        Game.toTopMenu();
        Game.topMenu(4);
        Game.waitForState(15);
        // The exit text shows for 11 frames; after it no frame is painted any more.
        Game.frames(15);
        // Read once the exit text has had time to end; a MIDlet still running would add frames
        // during the next five.
        int frames = GameScreen.frameCount;
        Game.frames(5);
        assertEquals(frames, GameScreen.frameCount);
    }
}
