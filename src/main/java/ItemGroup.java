import java.util.Vector;

/**
 * A shop menu. Its rows are the items given to setItems (ProductItems and sub-menus) that are
 * offered (PageCursor.isOffered); one row is selected. The selected row is also the cursor's current
 * item, the one PagedTextList moves and shows.
 */
public class ItemGroup implements PageCursor
{
    private ItemGroup parent;
    private String title;

    private Object[] items = new Object[0];
    private Vector children = new Vector();
    /**
     * This is an index into children, the offered rows, not into items.
     */
    private int selectedIndex;

    /**
     * A menu with no parent and no title, as PagedTextList is made.
     */
    public ItemGroup()
    {
    }

    public ItemGroup(ItemGroup parentGroup, String groupTitle)
    {
        this.parent = parentGroup;
        this.title = groupTitle;
    }

    /**
     * Every item must be a PageCursor.
     */
    public final void setItems(Object[] newItems)
    {
        this.items = newItems;
        refresh();
    }

    /**
     * Lists again the items that are offered, then puts the cursor back in range (fixSelection).
     */
    public final void refresh()
    {
        Vector rows = new Vector();
        for (int i = 0; i < items.length; i++) {
            // An item that is not a PageCursor throws ClassCastException here.
            if (((PageCursor) items[i]).isOffered()) {
                rows.addElement(items[i]);
            }
        }
        this.children = rows;
        // After rows drop out, the same index can name a different row. Only an index past the end
        // is reset, and it goes to 0.
        fixSelection();
    }

    public final int getChildCount()
    {
        return children.size();
    }

    public final Object getChild(int index)
    {
        return children.elementAt(index);
    }

    /**
     * Null when the menu has no rows.
     */
    public final Object getSelectedChild()
    {
        if (children.size() == 0) {
            return null;
        }
        return children.elementAt(selectedIndex);
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final void setSelectedIndex(int index)
    {
        // The index is not checked. Out of range, it makes getSelectedChild throw until a refresh
        // brings it back.
        this.selectedIndex = index;
    }

    /**
     * Past the last row the selection wraps to the first.
     */
    public final void selectNext()
    {
        if (children.size() > 0) {
            selectedIndex = (selectedIndex + 1) % children.size();
        }
    }

    /**
     * Before the first row the selection wraps to the last.
     */
    public final void selectPrevious()
    {
        if (children.size() > 0) {
            // size is added before subtracting 1 because Java's % keeps the sign: (0 - 1) % 3 is
            // -1, while (0 + 3 - 1) % 3 is 2.
            selectedIndex = (selectedIndex + children.size() - 1) % children.size();
        }
    }

    public final ItemGroup getParent()
    {
        return parent;
    }

    /**
     * The menu's text, so a PagedTextList is titled with its current row.
     */
    public final String getTitle()
    {
        return getText();
    }

    public String getText()
    {
        return title;
    }

    public final Object getCurrent()
    {
        return getSelectedChild();
    }

    public final int getIndex()
    {
        return selectedIndex;
    }

    public final int getSize()
    {
        return children.size();
    }

    /**
     * Stops at the last row.
     */
    public final void advance()
    {
        // In an empty menu, size - 1 is -1, so nothing moves.
        if (selectedIndex < children.size() - 1) {
            selectedIndex++;
        }
    }

    /**
     * A cursor left past the last row goes back to the first.
     */
    protected synchronized void fixSelection()
    {
        if (selectedIndex >= children.size()) {
            selectedIndex = 0;
        }
    }

    /**
     * A menu is offered, that is worth a row, when it holds a row.
     */
    public boolean hasOfferedRow()
    {
        // This counts only the rows as of the last refresh.
        return children.size() > 0;
    }

    public final boolean isOffered()
    {
        return hasOfferedRow();
    }
}
