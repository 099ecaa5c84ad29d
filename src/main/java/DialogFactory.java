/**
 * Holds what the shop is made from: the host that gets the items bought, the BookInfo and the
 * root menu. create makes the one instance and the DialogScreen that gates on it.
 */
final class DialogFactory
{
    private static DialogFactory instance;

    private Host host;
    private BookInfo info;
    private ItemGroup rootMenu;

    private DialogFactory(Host shopHost, BookInfo shopInfo, ItemGroup menu)
    {
        this.host = shopHost;
        this.info = shopInfo;
        this.rootMenu = menu;
    }

    static DialogScreen create(Host shopHost, BookInfo shopInfo, ItemGroup menu)
    {
        // Each call replaces the instance that getInstance returns.
        instance = new DialogFactory(shopHost, shopInfo, menu);
        return new DialogScreen(instance, shopHost);
    }

    static DialogFactory getInstance()
    {
        return instance;
    }

    final ItemGroup getRootMenu()
    {
        return rootMenu;
    }

    /**
     * The item's description lines and a last line with how many of its payments are made, e.g.
     * "已付费0/1次" (paid 0 of 1 times).
     */
    final String[] buildDescription(ProductItem item, String[] lines)
    {
        String[] description = new String[lines.length + 1];
        System.arraycopy(lines, 0, description, 0, lines.length);
        // "$2" shows this line in yellow, palette colour 2 of CharRun. When lines is empty, this
        // is the only line.
        description[lines.length] = "$2\u5df2\u4ed8\u8d39" + item.getPaymentsMade() + "/"
                + item.getPaymentLimit() + "\u6b21";
        return description;
    }

    /**
     * Units one payment adds to an item's sold count: the BookInfo's count, 2 here, so a payment
     * is one of ProductItem.unitsPerPayment.
     */
    final int getPurchaseUnits()
    {
        return info.getCount();
    }

    /**
     * Hands the item bought to the host. A free (repeatable) item is then set back to unsold
     * (resetIfFree), so it can be bought again.
     */
    final void onPurchaseComplete(ProductItem item)
    {
        host.attach(item);
        // The host is given the item before resetIfFree runs on it.
        item.resetIfFree();
    }
}
