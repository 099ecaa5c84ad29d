public final class PagedTextList extends ItemGroup {
    public final String getText() {
        Object current;
        if ((current = this.getCurrent()) instanceof ItemGroup) {
            return ((ItemGroup) current).getText();
        } else if (current instanceof ProductItem) {
            return ((ProductItem) current).getDisplayName();
        } else {
            // The literal "null" is returned both for no current item and for an unknown type.
            return "null";
        }
    }

    // Advances until the last item or until the current item is offered.
    protected final synchronized void fixSelection() {
        super.fixSelection();
        // Every item must be a PageCursor or the cast throws. Stops on the last item even if it is
        // not offered.
        while (this.getIndex() < this.getSize() - 1) {
            if (((PageCursor) this.getCurrent()).isOffered()) {
                break;
            }
            this.advance();
        }

    }

    public final boolean hasOfferedRow() {
        PageCursor cursor;
        // No current item counts as no offered row.
        return null == (cursor = (PageCursor) this.getCurrent()) ? false : cursor.isOffered();
    }
}
