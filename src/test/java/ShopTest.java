import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Challenge mode behind the activation gate. Unpaid, the shop shows on the item, paying fails
 * and the game is back at the top menu; paid (the test's own call), attach starts hero selection.
 */
public class ShopTest {
    /**
     * The paid flag is static and outlives the test, so a failure here would leave later tests
     * paid.
     */
    @After
    public void unpaidAgain() {
        PaymentTask.answerPaidForTests(false);
    }

    private static PurchaseScreen shownShop() {
        Game.waitFor("the shop", () -> current() instanceof PurchaseScreen);
        return (PurchaseScreen) current();
    }

    private static Displayable current() {
        return Display.getDisplay(GameMIDlet.midlet).getCurrent();
    }

    private static void shopKey(PurchaseScreen shop, int code) {
        Game.run(() -> shop.keyPressed(code));
    }

    @Test
    public void challengeIsLockedUntilPaidThenStartsHeroSelection() {
        GameScreen screen = Game.toTopMenu();
        ProductItem challenge = (ProductItem) ProductItem.getRegistry().get(new Integer(1));
        Game.modeMenu(1);
        PurchaseScreen shop = shownShop();
        assertEquals("the game waits under the shop at the top menu", 2, GameScreen.state);
        assertEquals("the shop opens on the challenge item's page", 1, Game.get(shop, "state"));
        shopKey(shop, -6);
        Game.waitFor("the failure message", () -> (Integer) Game.get(shop, "state") == 2);
        // The failed purchase leaves the item unused.
        assertTrue(challenge.hasRemaining());
        shopKey(shop, -7);
        Game.waitFor("the game again", () -> current() == screen);
        Game.frames(3);
        assertEquals("the top menu again", 2, GameScreen.state);

        // Only purchases made after this call are answered paid.
        PaymentTask.answerPaidForTests(true);
        Game.toTopMenu();
        Game.modeMenu(1);
        PurchaseScreen paidShop = shownShop();
        shopKey(paidShop, -6);
        Game.waitForState(7);
        assertEquals("hero selection", 0, Game.tableScreen());
        assertTrue(MahjongTable.debugMode);
        // Leaves the shop so the next test starts from the game screen.
        shopKey(paidShop, -7);
        Game.waitFor("the game again", () -> current() == screen);
    }
}
