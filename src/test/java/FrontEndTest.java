/*
 * These tests drive the game's front-end menus with key codes through the Game helpers and check
 * where each one lands by waiting on GameScreen.state. The @Before method returns the game to the
 * top menu (state 2), so each test starts there no matter where the one before stopped. Private
 * fields such as musicOn, listPage and introOffset are read by reflection. Setting the static
 * MahjongTable.storyStage before the mode menu is entered chooses between the story chapter (state
 * 100) and the continue prompt (state 104).
 */
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The menus around the table: the top menu, options, help, about, the mode menu with the high
 * scores, the story, the continue prompt and pause.
 */
public class FrontEndTest {
    /**
     * This is the single GameScreen of the test JVM, shared by every test and returned by
     * Game.toTopMenu.
     */
    private GameScreen screen;

    @Before
    public void atTheTopMenu() {
        screen = Game.toTopMenu();
    }

    @Test
    public void optionsSwitchSoundTypeAndVolumeThenReturn() {
        Game.topMenu(1);
        Game.waitForState(4);
        boolean music = (Boolean) Game.get(screen, "musicOn");
        Game.key(-4);
        assertEquals("left/right on row 0 switch music and effects", !music, Game.get(screen, "musicOn"));
        Game.key(-2);
        // Setting the volume to 4 lets two presses of -4 test the cap: 4 goes to 5, then stays at
        // 5.
        screen.musicVolume = 4;
        Game.keys(-4, -4);
        assertEquals("the volume stops at 5", 5, screen.musicVolume);
        assertTrue(screen.soundOn);
        // Five presses of -3 take the volume from 5 to 0, and the sixth checks that it does not go
        // below 0.
        Game.keys(-3, -3, -3, -3, -3, -3);
        assertEquals(0, screen.musicVolume);
        assertFalse("volume 0 turns the sound off", screen.soundOn);
        Game.key(-7);
        Game.waitForState(2);
    }

    @Test
    public void helpPagesStayWithinTheText() {
        Game.topMenu(2);
        Game.waitForState(5);
        Game.frames(2);
        int pages = (Integer) Game.get(screen, "listPageCount");
        assertTrue("the help text needs more than one page", pages > 0);
        // The loop makes pages + 2 presses of -4, more than the pages there are, so listPage
        // should stop at listPageCount; pages therefore count from 0.
        for (int i = 0; i <= pages + 1; i++) {
            Game.key(-4);
        }
        assertEquals(pages, Game.get(screen, "listPage"));
        Game.keys(-3);
        assertEquals(pages - 1, Game.get(screen, "listPage"));
        // The -4 press returns to the last page before -7 leaves, so the reset checked at the next
        // assert is not an artefact of already being on page 0.
        Game.keys(-4, -7);
        Game.waitForState(2);
        assertEquals("the tutorial shares the page and starts at its first lines", 0, Game.get(screen, "listPage"));
    }

    @Test
    public void aboutReturnsToTheTopMenu() {
        Game.topMenu(3);
        Game.waitForState(6);
        Game.key(-6);
        Game.waitForState(2);
    }

    @Test
    public void modeMenuShowsHighScoresAndGoesBack() {
        // Row 3 of the mode menu opens the high scores (103); each -7 steps back one menu, first
        // to the mode menu (17) and then to the top (2).
        Game.modeMenu(3);
        Game.waitForState(103);
        Game.key(-7);
        Game.waitForState(17);
        Game.key(-7);
        Game.waitForState(2);
    }

    @Test
    public void storyChapterOneSkipsToLoadingTutorialAndTable() {
        // With stage 1 there is no later stage to continue, so row 0 goes straight to the chapter
        // instead of the continue prompt.
        MahjongTable.storyStage = 1;
        Game.modeMenu(0);
        Game.waitForState(100);
        assertTrue("story allows skills and items", MahjongTable.debugMode);
        Game.key(-7);
        Game.waitFor("the opening text to end", () -> (Integer) Game.get(screen, "introOffset") > 500);
        // Key 48, pressed after the opening text has run past offset 500, skips on to the loading
        // state 1.
        Game.key(48);
        Game.waitForState(1);
        // The loading bar fills, then the first game of the run shows the tutorial.
        Game.waitForState(107);
        Game.keys(-4, -4, -4);
        assertEquals(2, Game.get(screen, "tutorialPage"));
        Game.key(-7);
        Game.waitForState(7);
        // Story: Liu Bei against the general of stage 1.
        assertEquals(0, MahjongTable.players[0].hero);
        assertEquals(1, MahjongTable.players[1].hero);
    }

    @Test
    public void confirmOnTheOpeningTextsLastFrameWaitsForTheDialogue() {
        MahjongTable.storyStage = 1;
        Game.modeMenu(0);
        Game.waitForState(100);
        Game.waitFor("the opening text near its end", () -> (Integer) Game.get(screen, "introOffset") > 490);
        // Looked at between every two events, so the press lands after the text's last frame, which
        // leaves the offset at 501, and before the dialogue's first.
        int[] pressedAt = new int[1];
        // The Runnable queues itself again with callSerially while the offset is at most 500, so
        // it polls on the event thread between frames and presses 53 on the first event that sees
        // the finished text.
        Game.run(new Runnable() {
            public void run() {
                int offset = (Integer) Game.get(screen, "introOffset");
                if (offset <= 500) {
                    Display.getDisplay(GameMIDlet.midlet).callSerially(this);
                } else {
                    screen.keyPressed(53);
                    pressedAt[0] = offset;
                }
            }
        });
        Game.waitFor("the confirm key handled", () -> pressedAt[0] > 0);
        assertEquals(501, pressedAt[0]);
        Game.frames(2);
        // The press neither leaves state 100 nor moves storyIndex past the first dialogue entry.
        assertEquals(100, GameScreen.state);
        assertEquals("the first entry still shows", 0, Game.get(screen, "storyIndex"));
    }

    @Test
    public void aSavedStageAsksToContinueAndRestartWritesStageOne() throws Exception {
        // A saved stage above 1 makes row 0 open the continue prompt (104); the -4 then -5 presses
        // choose restart.
        MahjongTable.storyStage = 3;
        Game.modeMenu(0);
        Game.waitForState(104);
        Game.keys(-4, -5);
        Game.waitForState(100);
        assertEquals(1, MahjongTable.storyStage);
        assertEquals("the save holds stage 1 at once", 1, Game.savedInts()[1]);
    }

    @Test
    public void hidingTheScreenInPlayPausesUntilAKey() {
        // Forcing state 7 and then calling hideNotify on the event thread, as the emulator would,
        // is expected to pause the game (state 9); key 53 resumes it.
        Game.run(() -> screen.changeState((byte) 7));
        Game.run(() -> screen.hideNotify());
        assertEquals(9, GameScreen.state);
        Game.key(53);
        Game.waitForState(7);
        assertSame(screen, Display.getDisplay(GameMIDlet.midlet).getCurrent());
    }
}
