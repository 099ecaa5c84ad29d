import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The end of a match: a paid challenge, started from hero selection, that the player
 * loses ends on the high scores; a story match whose opponent runs out of morale wins the stage,
 * saves it and opens the next chapter. Tiles 0-8, 9-17 and 18-26 are the suits, 27-33 the honors.
 */
public class MatchEndTest {
    /**
     * The payment answer is static, so each test resets it and the next one starts unpaid.
     */
    @After
    public void unpaidAgain() {
        PaymentTask.answerPaidForTests(false);
    }

    private static MahjongTable table;

    private static Object value(String field) {
        return Game.get(table, field);
    }

    /**
     * Left/right on hero selection, each once the selector has slid onto the last hero picked.
     */
    private static void pickHero(int hero) {
        while (MahjongTable.playerHero != hero) {
            Game.waitFor("the selector to stop", () -> !(Boolean) value("scrollRight") && !(Boolean) value("scrollLeft"));
            Game.key(MahjongTable.playerHero < hero ? -4 : -3);
        }
    }

    /**
     * The result screen's first frame, which moves the money.
     */
    private static void toResultScreen() {
        // payoutPending false means the money has moved, so money and morale can be read.
        Game.waitFor("the result screen", () -> Game.tableScreen() == 7 && !(Boolean) value("payoutPending"));
    }

    @Test
    public void aChallengeStartsWithAnUnlockedHeroAndEndsOnTheHighScoresWhenThePlayerIsOut() {
        Game.toTopMenu();
        table = Game.table();
        // Answered as paid, so confirming in the shop starts the challenge.
        PaymentTask.answerPaidForTests(true);
        Game.modeMenu(1);
        Game.waitFor("the shop", () -> Display.getDisplay(GameMIDlet.midlet).getCurrent() instanceof PurchaseScreen);
        PurchaseScreen shop = (PurchaseScreen) Display.getDisplay(GameMIDlet.midlet).getCurrent();
        // The left soft key confirms and the match starts behind the shop (state 7); the right
        // soft key then closes the shop.
        Game.run(() -> shop.keyPressed(-6));
        Game.waitForState(7);
        Game.run(() -> shop.keyPressed(-7));
        Game.waitFor("the game again", () -> Display.getDisplay(GameMIDlet.midlet).getCurrent() == Game.screen);
        assertEquals("hero selection", 0, Game.tableScreen());

        pickHero(2);
        assertFalse("张飞 is not won yet", table.heroUnlocked[2]);
        Game.key(53);
        // A locked hero's pick is refused: nothing pending, no pick counted, still on hero
        // selection.
        assertFalse("未开启: the pick is not taken", (Boolean) Game.get(MahjongTable.class, "rewardPending"));
        assertEquals(0, MahjongTable.heroPickCount);
        assertEquals(0, Game.tableScreen());
        pickHero(0);
        Game.key(53);
        Game.waitForState(1);
        Game.toFirstDiscard();
        Round player = MahjongTable.players[0];
        assertEquals("the player is 刘备", 0, player.hero);
        assertNotEquals("the opponent is another general", 0, MahjongTable.players[1].hero);
        // Matches the mode menu row chosen for the challenge.
        assertEquals(1, GameScreen.lastMenuIndex);

        // The computer waits on 27 alone; the player holds the other 27 and will throw it.
        Game.arrange(new int[] {27, 0, 2, 4, 6, 8, 15, 17, 24, 26, 28, 30, 32, 33},
                new int[] {9, 10, 11, 12, 13, 14, 18, 19, 20, 21, 22, 23, 27});
        // Morale nearly gone, as after hands lost.
        Game.run(() -> player.morale = 1);
        // Throwing 27 completes the computer's hand.
        Game.discard(27);
        toResultScreen();
        assertEquals("the computer won", 1, ((Number) value("winnerSeat")).intValue());
        assertTrue(player.morale <= 0);
        Game.press(53);
        assertEquals("the high scores", 103, GameScreen.state);
        // Index 6 is the last of the seven places.
        assertEquals("the player's money takes the last place", player.money, GameScreen.highScores[6]);
    }

    @Test
    public void aStoryOpponentOutOfMoraleWinsTheStageSavesItAndOpensTheNextChapter() throws Exception {
        table = Game.toStoryTable();
        // The player waits on 27 alone after throwing 33; the computer's tiles are far from
        // ready and none of them can be claimed by the player.
        Game.arrange(new int[] {0, 1, 2, 3, 4, 5, 5, 6, 7, 6, 7, 8, 27, 33},
                new int[] {9, 11, 13, 15, 17, 18, 20, 22, 24, 26, 28, 29, 30});
        // Late in the hand the wall is down to the three other 27s, and the opponent's morale is
        // nearly gone, as after hands lost.
        Game.run(() -> {
            for (int[] kind : Game.wall()) {
                java.util.Arrays.fill(kind, 0);
            }
            // [3][0] is tile 27: 27 / 9 = 3 and 27 % 9 = 0.
            Game.wall()[3][0] = 3;
            MahjongTable.players[1].morale = 1;
        });
        Game.discard(33);
        // The computer draws a 27 and throws it or keeps it: the player wins on that discard or
        // on drawing the last 27.
        Game.waitFor("the claim menu", () -> Game.tableScreen() == 33 && (Integer) value("stateDelay") == 0);
        assertTrue("胡 is offered", MahjongTable.players[0].claimFlags[4]);
        // actionCursor 4 is the win entry, the same index as claimFlags[4].
        while (((Number) value("actionCursor")).intValue() != 4) {
            Game.press(-4);
        }
        Game.press(53);
        toResultScreen();
        assertEquals("the player won", 0, ((Number) value("winnerSeat")).intValue());
        assertTrue(MahjongTable.players[1].morale <= 0);
        // Read before the press that saves, since the save must hold this amount.
        int money = MahjongTable.players[0].money;
        Game.press(53);
        assertEquals("the next chapter", 100, GameScreen.state);
        assertEquals(2, MahjongTable.storyStage);
        assertTrue("关羽 is won", table.heroUnlocked[1]);
        assertEquals("one borrowed skill", 1, table.skillCount);
        int[] saved = Game.savedInts();
        // The save holds money, stage and skill count in its first three ints.
        assertEquals(money, saved[0]);
        assertEquals(2, saved[1]);
        assertEquals(1, saved[2]);
    }
}
