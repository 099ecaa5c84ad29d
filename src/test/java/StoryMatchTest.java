import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A story match: the player's discard and the computer's turn, and the whole shop
 * opened with 0 in the match, where coins bought add 50000 to the player's money.
 */
public class StoryMatchTest {
    @After
    public void unpaidAgain() {
        // The paid flag is static; reset so later tests are unpaid again.
        PaymentTask.answerPaidForTests(false);
    }

    /**
     * Empty river slots hold -1, so only non-negative entries count.
     */
    private static int riverSize(int seat) {
        int size = 0;
        for (int tile : MahjongTable.players[seat].discards) {
            size += tile >= 0 ? 1 : 0;
        }
        return size;
    }

    @Test
    public void theDiscardGoesToTheRiverAndTheComputerPlays() {
        Game.toStoryTable();
        // The dealer holds the extra tile and discards first.
        assertEquals("the dealer is dealt 14", 14, MahjongTable.players[0].handTileCount);
        assertEquals(13, MahjongTable.players[1].handTileCount);
        Game.key(53);
        Game.waitFor("the discard in the river", () -> riverSize(0) == 1);
        // The hand may end at the result screen (7) before the computer discards.
        Game.waitFor("the computer's discard", () -> riverSize(1) == 1 || Game.tableScreen() == 7);
    }

    @Test
    public void coinsBoughtInTheShopAddToThePlayersMoney() {
        Game.toStoryTable();
        int money = MahjongTable.players[0].money;
        PaymentTask.answerPaidForTests(true);
        // 48 is the MIDP key code for 0.
        Game.key(48);
        Game.waitFor("the shop", () -> Display.getDisplay(GameMIDlet.midlet).getCurrent() instanceof PurchaseScreen);
        PurchaseScreen shop = (PurchaseScreen) Display.getDisplay(GameMIDlet.midlet).getCurrent();
        assertEquals("the whole shop lists what can be bought", 3, Game.<ItemGroup>field(shop, "currentMenu").getChildCount());
        Game.run(() -> shop.keyPressed(53));
        Game.run(() -> shop.keyPressed(-6));
        // Waited for, since the payment answers from the task's own thread.
        Game.waitFor("the coins", () -> MahjongTable.players[0].money == money + 50000);
        // Two right soft key presses back out of the shop.
        Game.run(() -> shop.keyPressed(-7));
        Game.run(() -> shop.keyPressed(-7));
        Game.waitFor("the match again", () -> Display.getDisplay(GameMIDlet.midlet).getCurrent() == Game.screen);
        // Leaving for the shop may pause the match (state 9) after its result set state 7 again.
        assertTrue("the match or its pause", GameScreen.state == 7 || GameScreen.state == 9);
    }

    @Test
    public void withItemsOffTheTableStillDrawsItsWallButNoScroll() {
        MahjongTable table = Game.toStoryTable();
        int[] drawn = new int[2];
        Game.run(() -> {
            // Set in the same run as the draw, so no frame paints in between.
            MahjongTable.debugMode = false;
            // Zeroed so only this draw's image calls are counted, and again afterwards.
            Painter.count = 0;
            try {
                java.lang.reflect.Method drawScreen = MahjongTable.class.getDeclaredMethod("drawScreen");
                drawScreen.setAccessible(true);
                drawScreen.invoke(table);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            int[] ids = Game.field(Painter.class, "imageIds");
            for (int i = 0; i < Painter.count; i++) {
                drawn[0] += ids[i] == (Integer) Game.get(table, "wallImage") ? 1 : 0;
                drawn[1] += ids[i] == 115 ? 1 : 0;
            }
            Painter.count = 0;
        });
        // 2 * 16 = 32 wall backs.
        assertEquals("two rows of 16 wall backs", 32, drawn[0]);
        assertEquals("no money panel", 0, drawn[1]);
    }
}
