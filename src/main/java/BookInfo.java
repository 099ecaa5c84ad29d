/**
 * Holds the descriptive fields of one book listing: a title, an author, a summary, an icon
 * address, a link address, a count and a price. The getters are public, but every setter is
 * package-private, so only classes in the same package can fill an instance in. No value is
 * checked, so the strings stay null and the two ints stay 0 until they are set.
 */
public final class BookInfo
{
    private String title;
    private String author;
    private String iconUrl;
    private String summary;
    private String url;
    private int count;
    private int price;

    public final int getCount()
    {
        return count;
    }

    public final String getSummary()
    {
        return summary;
    }

    public final String getIconUrl()
    {
        return iconUrl;
    }

    public final int getPrice()
    {
        return price;
    }

    public final String getAuthor()
    {
        return author;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getUrl()
    {
        return url;
    }

    final void setTitle(String newTitle)
    {
        this.title = newTitle;
    }

    final void setAuthor(String newAuthor)
    {
        this.author = newAuthor;
    }

    final void setPrice(int newPrice)
    {
        this.price = newPrice;
    }

    final void setIconUrl(String newIconUrl)
    {
        this.iconUrl = newIconUrl;
    }

    final void setSummary(String newSummary)
    {
        this.summary = newSummary;
    }

    final void setCount(int newCount)
    {
        this.count = newCount;
    }

    final void setUrl(String newUrl)
    {
        this.url = newUrl;
    }
}
