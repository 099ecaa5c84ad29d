/*
 * Models one entry in the shop menus that can be bought, and counts how many units of it have been
 * sold against a limit. Every constructor passes its arguments on to the five-argument one, which
 * stores them and registers the item in a static table keyed by its product id. The sold count
 * drives hasRemaining, which decides the display label and whether resetIfFree clears the count.
 * createPager passes the description lines through DialogFactory and wraps the result in a
 * TextPager.
 */
import java.util.Hashtable;

public class ProductItem implements PageCursor
{
    /**
     * Shared by all instances. A second item built with the same id replaces the first entry.
     */
    private static Hashtable registry = new Hashtable();

    private byte id;

    private String name;
    private String[] descLines;
    private boolean free = false;
    private int limit = 2;
    private byte sold;

    /**
     * Static, so changing it alters getPaymentsMade and getPaymentLimit for every item at once.
     */
    static int unitsPerPayment = 2;

    static Hashtable getRegistry()
    {
        return registry;
    }

    protected synchronized void setSold(byte newSold)
    {
        this.sold = newSold;
    }

    protected final String getDisplayName()
    {
        // A sold-out item gets a fixed suffix appended to its name.
        if (!hasRemaining()) {
            return this.name + "(\u5df2\u4ed8\u8d39)";
        }
        return this.name;
    }

    protected final byte getSold()
    {
        return this.sold;
    }

    public final byte getId()
    {
        return this.id;
    }

    public ProductItem(int productId, String label, String[] description,
            boolean isFree, int maxSaleCount)
    {
        // The id is narrowed to a byte, so an id of 300 is stored as 44, while the registry key
        // keeps 300.
        this.id = (byte) productId;
        this.name = label;
        this.descLines = description;
        this.free = isFree;
        this.limit = maxSaleCount;
        registry.put(new Integer(productId), this);
    }

    public ProductItem(int productId, String label, String description,
            boolean isFree, int maxSaleCount)
    {
        this(productId, label, new String[]{description}, isFree, maxSaleCount);
    }

    public ProductItem(int productId, String label, String description,
            boolean isFree)
    {
        this(productId, label, description, isFree, 2);
    }

    public ProductItem(int productId, String label, String description)
    {
        this(productId, label, description, false);
    }

    final TextPager createPager(int width, int height)
    {
        // The description lines go through DialogFactory.buildDescription first, so the pager
        // shows what the factory builds from them.
        return new TextPager(DialogFactory.getInstance().buildDescription(this, this.descLines),
                width, height);
    }

    final int getPaymentsMade()
    {
        // Integer division, so sold 3 with unitsPerPayment 2 gives 1 payment.
        return this.sold / unitsPerPayment;
    }

    final int getPaymentLimit()
    {
        // With the default limit of 2 and unitsPerPayment of 2, this gives 1.
        return this.limit / unitsPerPayment;
    }

    final byte getCount()
    {
        return this.sold;
    }

    final boolean hasRemaining()
    {
        if (this.sold < this.limit) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the item is sold out. Only free items also have their sold count set
     * back to 0, which makes hasRemaining true again.
     */
    boolean resetIfFree()
    {
        if (!hasRemaining()) {
            if (this.free) {
                this.sold = 0;
            }
            return true;
        }
        return false;
    }

    public boolean isOffered()
    {
        return true;
    }
}
