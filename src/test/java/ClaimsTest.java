import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Claims on a discard in a story match: the player's claim menu, the computer's pung rule
 * and the exhaustive draw when both rivers are full. Tiles 0-8, 9-17 and 18-26 are
 * the suits, 27-33 the honors. A test rewrites the dealt hands in the first discard phase and
 * leaves in the wall what the hands and rivers do not hold, so the 136 tiles add up; then the
 * game plays the turns on keys.
 */
public class ClaimsTest {
    private static MahjongTable table;

    private static int call(String name, int... args) {
        return Game.call(name, args);
    }

    private static int handSize(int seat) {
        return call("handSize", seat);
    }

    private static int count(int tile, int seat) {
        return call("tileCountAt", tile, seat);
    }

    private static int number(String field) {
        return ((Number) Game.get(table, field)).intValue();
    }

    private static int river(int seat) {
        // An empty river slot holds a negative number, so this counts the filled slots.
        return (int) Arrays.stream(MahjongTable.players[seat].discards).filter(tile -> tile >= 0).count();
    }

    @Test
    public void thePlayerPungsFromTheClaimMenuThenPassesTheNextClaim() {
        table = Game.toStoryTable();
        // All four 27s and 28s are in the hands; the computer, far from ready, throws its lone
        // honors lowest first: 27 after the player's 27, then 28 after the player's 28.
        Game.arrange(new int[] {27, 27, 27, 28, 28, 28, 1, 5, 6, 10, 14, 19, 23, 31},
                new int[] {27, 28, 0, 4, 8, 9, 13, 17, 18, 22, 26, 29, 33});
        Game.discard(27);
        Game.waitFor("the claim menu on the computer's 27", () -> Game.tableScreen() == 33);
        assertEquals(27, number("chosenCard"));
        assertTrue("碰 is offered", MahjongTable.players[0].claimFlags[1]);
        assertEquals("the cursor starts on 碰", 1, number("actionCursor"));
        // 53, the '5' key, takes the action under the cursor.
        Game.press(53);
        // melds[n][0] is 3 for a pung and 4 for a kong; melds[n][1] is the meld's tile.
        assertEquals("the pung is melded", 3, MahjongTable.players[0].melds[0][0]);
        assertEquals(27, MahjongTable.players[0].melds[0][1]);
        // The hand had 14 tiles. Discarding 27 leaves 13, and the pung takes two more 27s, leaving
        // 11.
        assertEquals("two 27s leave the hand", 11, handSize(0));
        assertEquals("the player discards next", 2, Game.tableScreen());

        Game.discard(28);
        Game.waitFor("the claim menu on the computer's 28", () -> Game.tableScreen() == 33);
        assertEquals(28, number("chosenCard"));
        assertTrue(MahjongTable.players[0].claimFlags[1]);
        // -7, a soft key, passes the claim.
        Game.press(-7);
        Game.waitFor("the player's draw", () -> Game.tableScreen() == 2 && MahjongTable.players[0].drawnTile >= 0);
        assertEquals("no second meld", 0, MahjongTable.players[0].melds[1][0]);
        assertEquals("the pair of 28s stays in hand", 2, count(28, 0));
        // drawnTile is kept apart from handSize: 11 less the discarded 28 leaves 10.
        assertEquals(10, handSize(0));
    }

    @Test
    public void theComputerPungsOnlyWhenItsHandIsThenReady() {
        table = Game.toStoryTable();
        // The player throws 29 and later 30, and holds none of the lone honors the computer throws.
        // The computer's 29s: what is left after a pung is far from ready. The player holds the
        // fourth 29, so the computer cannot draw it.
        Game.arrange(new int[] {29, 30, 1, 2, 4, 7, 10, 11, 13, 16, 23, 24, 26, 29},
                new int[] {29, 29, 27, 31, 32, 33, 0, 5, 8, 12, 17, 20, 22});
        Game.discard(29);
        Game.waitFor("the computer's discard", () -> river(1) == 1);
        assertEquals("no pung of 29", 0, MahjongTable.players[1].melds[0][0]);
        // Both 29s are still in the computer's hand.
        assertEquals(2, count(29, 1));
        assertEquals(13, handSize(1));

        Game.waitFor("the player's next discard phase", () -> Game.tableScreen() == 2 && MahjongTable.players[0].drawnTile >= 0);
        // Now the computer holds 30, 30, three runs, 20 and 33: after a pung of 30 it waits on
        // 20 or 33, and throws the lower, 20.
        Game.arrange(null, new int[] {30, 30, 0, 1, 2, 3, 4, 5, 9, 10, 11, 20, 33});
        Game.discard(30);
        Game.waitFor("the computer's discard after its claim", () -> river(1) == 2);
        assertEquals("the pung of 30 is melded", 3, MahjongTable.players[1].melds[0][0]);
        assertEquals(30, MahjongTable.players[1].melds[0][1]);
        // 13 less two 30s is 11, and less the discarded 20 it is 10.
        assertEquals("two 30s and the discard leave the hand", 10, handSize(1));
        assertEquals(20, MahjongTable.players[1].discards[1]);
    }

    @Test
    public void fullRiversEndTheHandInADrawAndANewHandIsDealt() {
        table = Game.toStoryTable();
        // The computer's tiles are far from ready, so it cannot win on the last discard; the
        // player's share no kind with them.
        Game.arrange(new int[] {1, 2, 3, 5, 6, 7, 10, 11, 12, 19, 20, 21, 30, 31},
                new int[] {27, 28, 0, 4, 8, 9, 13, 17, 18, 22, 26, 29, 33});
        // Both rivers are filled from the wall but for the player's last slot.
        Game.run(() -> {
            int[][] wall = Game.wall();
            int tile = 0;
            for (int seat = 0; seat < 2; seat++) {
                // Each river has 36 slots. The player's last slot is left empty so that the
                // player's next discard fills both rivers.
                for (int slot = 0; slot < 36 - (seat == 0 ? 1 : 0); slot++) {
                    // wall[tile / 9][tile % 9] counts the copies of tile still in the wall, so the
                    // lowest tiles left go to the rivers first.
                    while (wall[tile / 9][tile % 9] == 0) {
                        tile++;
                    }
                    wall[tile / 9][tile % 9]--;
                    MahjongTable.players[seat].discards[slot] = tile;
                }
            }
        });
        // This discard fills the player's last slot.
        Game.press(53);
        Game.waitFor("the draw picture", () -> Game.tableScreen() == 34);
        Game.waitFor("a new deal", () -> Game.tableScreen() == 15 || Game.tableScreen() == 12);
        assertEquals("the deal passes to the computer", 1, number("dealerSeat"));
        assertEquals("the rivers are empty", 0, river(0) + river(1));
        // Dealt, and no delayed table action left to leak into the next test's match.
        Game.waitFor("the new hands", () -> handSize(0) == 13 && number("stateDelay") == 0);
        // The computer deals now, so its hand may already hold its draw.
        assertTrue(handSize(1) >= 13);
    }

    @Test
    public void theChosenAddedKongTakesItsOwnTileNotTheFirstCandidates() {
        table = Game.toStoryTable();
        // The player holds four 1s and one 10 beside a melded pung of 10s, and throws 31; the
        // computer, far from ready, throws its lone honors. The next draw offers both kongs.
        Game.arrange(new int[] {1, 1, 1, 1, 10, 3, 6, 15, 20, 24, 31},
                new int[] {27, 28, 0, 4, 8, 9, 13, 17, 18, 22, 26, 29, 33});
        Game.run(() -> {
            // {3, 10, -1} is a melded pung of 10s. Tile 10 is wall[1][1], and clearing it keeps
            // the four 10s at three in the meld and one in hand.
            MahjongTable.players[0].melds[0] = new int[] {3, 10, -1};
            Game.wall()[1][1] = 0;
        });
        Game.discard(31);
        Game.waitFor("the claim menu on the player's draw", () -> Game.tableScreen() == 33 && MahjongTable.players[0].drawnTile >= 0);
        // -4, an arrow key, steps the cursor until it rests on row 2.
        while (number("actionCursor") != 2) {
            Game.press(-4);
        }
        Game.press(53);
        assertEquals("the kong choice", 5, Game.tableScreen());
        assertEquals("it starts on the added kong of 10s", 1, Game.<int[]>field(table, "kongChoice")[1]);
        Game.press(53);
        assertEquals("the pung of 10s is a kong", 4, MahjongTable.players[0].melds[0][0]);
        // The lone 10 has gone from the hand into the kong.
        assertEquals(0, count(10, 0));
        assertEquals("the four 1s stay in hand", 4, count(1, 0));
    }
}
