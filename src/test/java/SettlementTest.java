import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fan list of a won hand and what it moves: the loser's morale falls by 10 plus the
 * score, the winner's rises by 10 (20 with the double-reward item, which also doubles the win).
 */
public class SettlementTest {
    /**
     * Built once for the class and shared by every test, so each test resets the morale, melds and
     * dora indicators it relies on.
     */
    private static MahjongTable table;

    @BeforeClass
    public static void seatsOfAStoryMatch() {
        Game.start();
        table = Game.table();
        Game.run(() -> {
            table.advanceSetup(10);
            table.advanceSetup(30);
        });
    }

    /**
     * A tile index is suit * 9 + rank: 0-8 man, 9-17 pin, 18-26 sou, 27-33 honors; e.g. 17 is the
     * 9-pin. Past 33 the honor row overflows and throws.
     */
    private static void winWith(int... tiles) {
        Round seat = MahjongTable.players[0];
        // Fresh count arrays drop any earlier hand, but melds are left as the caller set them.
        seat.manCounts = new int[9];
        seat.pinCounts = new int[9];
        seat.souCounts = new int[9];
        seat.honorCounts = new int[7];
        int[][] counts = {seat.manCounts, seat.pinCounts, seat.souCounts, seat.honorCounts};
        for (int tile : tiles) {
            counts[tile / 9][tile % 9]++;
        }
        Game.run(() -> {
            try {
                // settleRound is private, so renaming it or its int parameter breaks this lookup
                // only when the test runs.
                Method settle = MahjongTable.class.getDeclaredMethod("settleRound", int.class);
                settle.setAccessible(true);
                settle.invoke(table, 0);
            } catch (ReflectiveOperationException e) {
                // Also wraps an exception thrown inside settleRound, so the test fails instead of
                // passing silently.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Both id and value must match; the same fan at another value does not count.
     */
    private static boolean hasFan(int id, int value) {
        for (int[] entry : Game.<int[][]>field(table, "fanEntries")) {
            if (entry[0] == id && entry[1] == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFullFlushScoresItsFansAndMovesMorale() {
        MahjongTable.players[0].morale = 50;
        MahjongTable.players[1].morale = 50;
        // All fourteen tiles fall in the man row, hence the full flush.
        winWith(0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 5, 6, 7, 8);
        assertTrue("清一色 10", hasFan(25, 10));
        int sum = 0;
        for (int[] entry : Game.<int[][]>field(table, "fanEntries")) {
            sum += entry[1];
        }
        int score = Game.field(table, "score");
        assertEquals(sum, score);
        // 50 + 10 for a win without the item.
        assertEquals(60, MahjongTable.players[0].morale);
        // E.g. a score of 10 leaves the loser at 50 - 20 = 30.
        assertEquals(50 - (10 + score), MahjongTable.players[1].morale);
        assertEquals(1000 * score, MahjongTable.players[0].moneyChange);
    }

    @Test
    public void aLimitHandReplacesTheListAndTheDoubleRewardItemDoubles() {
        MahjongTable.players[0].morale = 50;
        MahjongTable.players[0].doubleReward = true;
        // One dora in the hand: its entry comes before the limit hand's and must not count.
        int[] doraIndicators = Game.field(table, "doraIndicators");
        java.util.Arrays.fill(doraIndicators, -1);
        doraIndicators[0] = 8;
        winWith(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33);
        assertArrayEquals("十三幺 alone", new int[] {3, 32}, Game.<int[][]>field(table, "fanEntries")[0]);
        assertEquals(1, Game.<int[][]>field(table, "fanEntries").length);
        // 50 + 20 with the double-reward item.
        assertEquals(70, MahjongTable.players[0].morale);
        assertEquals(32, (int) Game.<Integer>field(table, "score"));
        // 2 * 1000 * 32 = 64000.
        assertEquals(2 * 1000 * 32, MahjongTable.players[0].moneyChange);
    }

    @Test
    public void anOutsideHandNeedsATerminalInEveryMeldToo() {
        Round seat = MahjongTable.players[0];
        // In hand 7-8-9 man, 1-2-3 pin, 7-8-9 sou and a pair of 9-pin, beside a melded pung.
        seat.melds[0] = new int[] {3, 0, -1};
        winWith(6, 7, 8, 9, 10, 11, 24, 25, 26, 17, 17);
        assertTrue("a pung of 1-man: 纯全带幺 10", hasFan(28, 10));
        seat.melds[0] = new int[] {3, 4, -1};
        winWith(6, 7, 8, 9, 10, 11, 24, 25, 26, 17, 17);
        assertFalse("a pung of 5-man has no terminal", hasFan(28, 10));
        // Cleared so later tests see no meld; it is skipped if an assertion above fails.
        seat.melds[0] = new int[] {0, -1, -1};
    }

    @Test
    public void aKongOfTheDoraCountsAllFourTiles() {
        int[] doraIndicators = Game.field(table, "doraIndicators");
        java.util.Arrays.fill(doraIndicators, -1);
        doraIndicators[0] = 2;
        MahjongTable.players[0].melds[0] = new int[] {4, 2, -1};
        winWith(9, 10, 11, 12, 13, 14, 19, 20, 21, 30, 30);
        // Cleared before the assertion, so a failure does not leave the kong for later tests.
        MahjongTable.players[0].melds[0] = new int[] {0, -1, -1};
        assertTrue("宝牌 4", hasFan(46, 4));
    }
}
