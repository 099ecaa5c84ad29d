import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In the story match's discard phase: the item scroll, where a confirmed item costs money
 * and acts, and an item the player cannot afford changes nothing; and 刘备's hero skill,
 * chosen from his skill menu with key 9 and fired through the skill reveal.
 */
public class SkillsAndItemsTest {
    /**
     * Reassigned by each test, since every test starts its own story match.
     */
    private static MahjongTable table;

    /**
     * Going through Number accepts a field of any integer type.
     */
    private static int number(String field) {
        return ((Number) Game.get(table, field)).intValue();
    }

    /**
     * Fire on the scroll's chosen item opens its dialog, whose item the next frame makes.
     */
    private static void openItem() {
        // 53 is the MIDP key code for 5.
        Game.key(53);
        Game.waitFor("the item's dialog", () -> Game.get(table, "currentItem") != null);
    }

    @Test
    public void anItemBoughtFromTheScrollCostsItsPriceAndActsOneTooDearChangesNothing() {
        table = Game.toStoryTable();
        Round player = MahjongTable.players[0];
        int money = player.money;
        // Below 20 beforehand, so the later 20 proves the item filled it.
        assertTrue(player.rage < 20);
        Game.key(-1);
        assertEquals("the scroll is open", 1, number("itemMenuStep"));
        Game.key(-3);
        // Wrapping to 4 makes index 4 the last item.
        assertEquals("left from the first item wraps to 蓄势待发", 4, number("itemIndex"));
        openItem();
        Game.key(53);
        // This item costs 1000.
        assertEquals(money - 1000, player.money);
        assertEquals("full rage", 20, player.rage);
        assertEquals("the dialog closes onto the scroll", 1, number("itemMenuStep"));

        Game.key(-3);
        assertEquals("乘胜追击", 3, number("itemIndex"));
        // Money below its price of 2000, as after a few hands lost.
        Game.run(() -> player.money = 1500);
        openItem();
        Game.key(53);
        assertTrue("金钱不足 shows", number("messageTimer") > 0);
        assertEquals(1500, player.money);
        assertFalse("no double reward", player.doubleReward);
        // The flags are indexed like itemIndex.
        assertFalse(Game.<boolean[]>field(table, "boughtFlags")[3]);
        assertEquals("the dialog stays", 2, number("itemMenuStep"));

        Game.keys(-4, 53);
        assertEquals("否 closes the dialog", 1, number("itemMenuStep"));
        Game.key(-2);
        assertEquals("the scroll is closed", 0, number("itemMenuStep"));
        // Closing without buying charges nothing.
        assertEquals(1500, player.money);
    }

    @Test
    public void liuBeiFiresABorrowedSkillFromHisMenuThroughTheReveal() {
        table = Game.toStoryTable();
        Round player = MahjongTable.players[0];
        Round opponent = MahjongTable.players[1];
        // All four borrowed skills, as the shop's 激活技能 gives, and full rage, as 蓄势待发 gives.
        Game.run(() -> {
            table.skillCount = 4;
            player.rage = 20;
        });
        // 57 is the MIDP key code for 9.
        Game.key(57);
        assertTrue("the skill is ready", player.canCastSkill);
        assertTrue("the skill menu slides in", (Boolean) Game.get(table, "skillMenuOpen"));
        assertEquals(0, number("skillChoice"));
        Game.key(-2);
        assertEquals("万夫莫开", 1, number("skillChoice"));
        Game.key(-5);
        assertEquals("the skill reveal", 101, GameScreen.state);
        Game.waitForState(7);
        assertEquals("the opponent cannot win for five turns", 5, opponent.noWinTurns);
        assertEquals("the rage is spent", 0, player.rage);
        assertFalse(player.canCastSkill);
        assertFalse((Boolean) Game.get(table, "skillMenuOpen"));
        assertEquals("the player still discards", 2, Game.tableScreen());
        assertEquals(0, number("stateDelay"));
    }

    @Test
    public void aSkillWinWithNoCopyOfTheWaitLeftCountsTheTileItDraws() {
        table = Game.toStoryTable();
        Round player = MahjongTable.players[0];
        // After throwing 31 the player waits on 32 alone; the computer holds the other three.
        Game.arrange(new int[] {1, 2, 3, 5, 6, 7, 10, 11, 12, 19, 20, 21, 32, 31},
                new int[] {32, 32, 32, 27, 28, 29, 33, 0, 8, 9, 17, 18, 26});
        Game.discard(31);
        Game.waitFor("the player's draw", () -> {
            // If the table stops on screen 33, the right soft key dismisses it so the draw can
            // come.
            if (Game.tableScreen() == 33) {
                Game.press(-7);
            }
            return Game.tableScreen() == 2 && player.drawnTile >= 0;
        });
        Game.run(() -> {
            table.skillCount = 4;
            player.rage = 20;
        });
        Game.key(57);
        // The menu need not open on choice 0 here, so step up until it does.
        while (number("skillChoice") != 0) {
            Game.key(-1);
        }
        Game.key(-5);
        Game.waitForState(7);
        // The skill win adds its tile without making a fifth copy.
        assertEquals("no fifth 32", 1, Game.call("tileCountAt", 32, 0));
        // 13 after the discard plus the drawn tile.
        assertEquals("the drawn tile is in the hand", 14, Game.call("handSize", 0));
        Game.waitFor("the result screen", () -> Game.tableScreen() == 7);
    }
}
