import javax.microedition.lcdui.Display;

/**
 * The activation gate of GameScreen's state 21. accepts says whether an item is paid; where it is
 * not, it shows the shop over the game, and the shop thread shows the game again when the shop is
 * left.
 */
final class DialogScreen implements Runnable
{
    private DialogFactory factory;
    private Host host;
    private PurchaseScreen shop;

    DialogScreen(DialogFactory shopFactory, Host shopHost)
    {
        this.factory = shopFactory;
        this.host = shopHost;
    }

    /**
     * True when the item with id target is paid: resetIfFree reports a sold-out item (a Sender
     * only from its second call on). Otherwise the shop opens on that item, or on the whole shop
     * for -1, and false is returned.
     */
    final boolean accepts(int target)
    {
        ProductItem item = null;
        if (target != -1) {
            // target must be a registered id; an id that is not registered gives null here.
            item = (ProductItem) ProductItem.getRegistry().get(new Integer(target));
            if (item.resetIfFree()) {
                return true;
            }
        }

        // A new shop is made on every call, and run uses the last one made.
        shop = new PurchaseScreen(factory);
        if (item != null) {
            shop.open(item);
        }
        Display.getDisplay(host.getMidlet()).setCurrent(shop);
        // The shop runs on a thread of its own, so accepts returns false at once, before the shop
        // is left.
        new Thread(this).start();
        return false;
    }

    /**
     * The shop thread: runs the shop until it is left, then shows the game again.
     */
    public final void run()
    {
        shop.run();
        Display.getDisplay(host.getMidlet()).setCurrent(GameScreen.instance);
    }
}
