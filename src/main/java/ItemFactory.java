/**
 * Makes the BookInfo the shop is built with (GameScreen.initShopItems).
 */
final class ItemFactory
{
    /**
     * The first four are the billing service's codes, kept as given in BookInfo's first four text
     * fields; nothing in the game reads them. The last is the number of units one payment adds to
     * an item's sold count (DialogFactory.getPurchaseUnits).
     */
    static BookInfo build(String title, String author, String iconUrl, String summary, String count)
    {
        BookInfo info = new BookInfo();
        info.setTitle(title);
        info.setAuthor(author);
        info.setIconUrl(iconUrl);
        info.setSummary(summary);
        // count must be a decimal integer. Otherwise Integer.parseInt throws NumberFormatException
        // and no BookInfo is made.
        info.setCount(Integer.parseInt(count));
        return info;
    }
}
