import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The hand rules the table's claims and wins rest on: a complete hand (sets and a pair, seven
 * pairs, thirteen orphans) and a ready hand with the tile to discard and the tile it waits on.
 * Tiles 0-8, 9-17 and 18-26 are the three suits, 27-33 the honors.
 */
public class HandRulesTest {
    private static MahjongTable table;

    @BeforeClass
    public static void startTheGame() {
        Game.start();
        table = Game.table();
    }

    /**
     * A separate helper because these methods take arrays and mixed parameter types.
     */
    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = MahjongTable.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(table, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts per kind of a hand given as tile ids: the three suits and the honors.
     */
    private static int[][] counts(int... tiles) {
        // Honors have seven kinds, so the fourth array has length 7; a tile above 33 would
        // overflow it.
        int[][] counts = {new int[9], new int[9], new int[9], new int[7]};
        for (int tile : tiles) {
            counts[tile / 9][tile % 9]++;
        }
        return counts;
    }

    private static boolean complete(int... tiles) {
        int[][] c = counts(tiles);
        Class<?>[] types = {int[].class, int[].class, int[].class, int[].class};
        return (Boolean) call("isCompleteHand", types, c[0], c[1], c[2], c[3]);
    }

    @Test
    public void completeHands() {
        // 0-2, 3-5 and 15-17 are runs, 20 a triple, and 30 the pair.
        assertTrue("four sets and a pair", complete(0, 1, 2, 3, 4, 5, 15, 16, 17, 20, 20, 20, 30, 30));
        assertTrue("seven pairs", complete(0, 0, 3, 3, 9, 9, 12, 12, 19, 19, 27, 27, 33, 33));
        // The terminals of each suit (0, 8, 9, 17, 18, 26), every honor, and 33 twice.
        assertTrue("thirteen orphans", complete(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33));
        assertFalse("no pair", complete(0, 1, 2, 3, 4, 5, 15, 16, 17, 20, 20, 20, 30, 31));
        // 27-29 would be a run only if honors ran; without it the 14 tiles make no complete form.
        assertFalse("honors make no runs", complete(27, 28, 29, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9));
    }

    @Test
    public void aReadyHandKnowsItsDiscardAndWait() {
        // The players exist only once a match is set up; when this class runs first, setup is
        // driven on the event thread.
        Round seat = MahjongTable.players == null ? null : MahjongTable.players[0];
        if (seat == null) {
            Game.run(() -> {
                table.advanceSetup(10);
                table.advanceSetup(30);
            });
            seat = MahjongTable.players[0];
        }
        // 0-2, 3-5 and 15-17 are runs, 20 and 30 are pairs, and 33 stands alone.
        int[][] c = counts(0, 1, 2, 3, 4, 5, 15, 16, 17, 20, 20, 30, 30, 33);
        seat.manCounts = c[0];
        seat.pinCounts = c[1];
        seat.souCounts = c[2];
        seat.honorCounts = c[3];
        assertTrue((Boolean) call("checkHandReady", new Class<?>[] {int.class}, 0));
        int[][] waits = (int[][]) Game.get(table, "bestGroups");
        // Discarding the lone honor 33 leaves a pair wait on 20 or 30.
        boolean waitsOn20 = false;
        boolean waitsOn30 = false;
        for (int[] wait : waits) {
            assertEquals("only the lone honor is discarded", 33, wait[0]);
            waitsOn20 |= wait[1] == 20;
            waitsOn30 |= wait[1] == 30;
        }
        assertTrue(waitsOn20 && waitsOn30);
        // honorCounts[6] is tile 33 (27 + 6); the readiness check must leave the count as it was
        // set.
        assertEquals("the hand is unchanged", 1, seat.honorCounts[6]);
    }
}
