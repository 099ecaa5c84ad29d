/*
 * Drives a shop screen that shows a menu tree, a product detail page or a message page, and
 * switches between them through the state field. Key and pointer events become numeric commands,
 * which handleCommand routes by the current state; menu commands go on to handleMenuKey. Opening a
 * product shows its paged description, and a confirm command sets the busy flag and starts a
 * PaymentTask thread. Results arrive through onResult, which credits the sold count and shows a
 * message. run repaints every 100 ms until the state becomes -1, and paint draws whichever state
 * is current.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class PurchaseScreen extends BaseCanvas implements ResultListener
{
    /**
     * State -1 is not a named constant. It is set by goBackIfNavigated and at the menu root, it
     * ends the loop in run, and paint draws nothing for it.
     */
    private static final byte STATE_MENU = 0;
    private static final byte STATE_DETAIL = 1;
    private static final byte STATE_TEXT = 2;

    DialogFactory factory;

    private String title;
    private Object leftLabel;
    private Object rightLabel;

    /**
     * The group whose children are listed. navigateTo moves it down the tree, while handleMenuKey
     * and onResult move it up.
     */
    private ItemGroup currentMenu;
    private Vector rowRects = new Vector();

    private TextPager pager;

    /**
     * Set whenever navigateTo reaches a product, even a sold-out one, and read by onResult to
     * credit the result.
     */
    private ProductItem selectedProduct;

    private int state;
    private int visibleRows;
    /**
     * Frame counter advanced by run. paint uses it to animate the page arrows.
     */
    private int tick;

    /**
     * True once open was used to enter the screen. The back command then ends the screen instead
     * of returning to the menu.
     */
    private boolean navigated;
    /**
     * While true, pointerPressed and handleCommand ignore all input, and so do key repeats, which
     * pass through handleCommand.
     */
    private boolean busy;

    PurchaseScreen(DialogFactory shopFactory)
    {
        state = STATE_MENU;
        factory = shopFactory;
        setFullScreenMode(true);

        currentMenu = shopFactory.getRootMenu();
        // Builds the row rectangles and the labels for the root menu before the first paint.
        setState(STATE_MENU);
    }

    private synchronized boolean isBusy()
    {
        return this.busy;
    }

    protected final synchronized void setBusy(boolean newBusy)
    {
        this.busy = newBusy;
    }

    private void setState(int newState)
    {
        this.state = newState;

        switch (this.state) {
            case STATE_MENU:
                // The number of rows that fit between a top band and a bottom band one line high
                // each. For example, a lineHeight of 16 gives (208 - 32) / 16 = 11.
                visibleRows = 208;
                visibleRows -= lineHeight << 1;
                visibleRows /= lineHeight;

                rowRects.removeAllElements();

                int rowHeight = lineHeight;
                // Centers the block of visible rows vertically. With 3 children and a lineHeight
                // of 16, this gives 104 - (3 * 16 >> 1) = 80.
                int startY = (208 >> 1) - (Math.min(currentMenu.getChildCount(), visibleRows) * rowHeight >> 1);

                // touch areas of the menu rows, used by pointerPressed
                for (int i = 0; i < currentMenu.getChildCount(); i++) {
                    // Each rectangle is 88 wide and starts at x 44, and it is 6 shorter than a row
                    // and centered in it. With a lineHeight of 16 the first row spans y 83 to 93.
                    // One rectangle is added for every child, even past visibleRows, so index i
                    // matches child i in the hit test.
                    int rowWidth = 176 >> 1;
                    int rowHeightInner = rowHeight - 6;
                    int rowX = (176 >> 1) - (rowWidth >> 1);
                    int rowY = startY + (rowHeight >> 1) - (rowHeightInner >> 1);
                    rowRects.addElement(new int[]{rowX, rowY, rowWidth, rowHeightInner});
                    startY += rowHeight;
                }

                this.title = this.currentMenu.getTitle();
                this.leftLabel = "\u8be6\u60c5";
                this.rightLabel = "\u8fd4\u56de";
                break;
        }
    }

    public final void paint(Graphics g)
    {
        this.graphics = g;
        switch (state) {
            case STATE_MENU:
                drawBackground();
                drawTitle(title);

                int rowHeight = 6 + font.getHeight();
                graphics.setFont(font);

                int startY = (208 >> 1)
                        - (Math.min(currentMenu.getChildCount(), visibleRows) * rowHeight >> 1);

                int rowWidth = 176 >> 1;
                int rowHeightInner = rowHeight - 4;
                int rowX = (176 >> 1);
                int rowY = startY + (rowHeight >> 1);

                for (int i = 0; i < currentMenu.getChildCount(); i++) {
                    fillBox(rowX, rowY, rowWidth, rowHeightInner, 10370);
                    // The inner box is 2 smaller than the outer one, and its color depends on
                    // whether row i is the selected index, which marks the current row.
                    fillBox(rowX, rowY, rowWidth - 2, rowHeightInner - 2,
                            this.currentMenu.getSelectedIndex() == i ? 41658 : 22935);

                    // Products are drawn with getDisplayName, so sold-out ones carry the suffix.
                    // Children of other types get no label.
                    if (currentMenu.getChild(i) instanceof ProductItem) {
                        drawText(((ProductItem) currentMenu.getChild(i)).getDisplayName(),
                                rowX, rowY, 16777215, 3, font);
                    } else if (currentMenu.getChild(i) instanceof ItemGroup) {
                        drawText(((ItemGroup) currentMenu.getChild(i)).getTitle(),
                                rowX, rowY, 16777215, 3, font);
                    }

                    rowY += rowHeight;
                }

                drawSoftKeys(leftLabel, rightLabel);
                break;

            case STATE_DETAIL:
                drawBackground();
                drawTitle(title);
                g.setFont(font);

                this.pager.draw(g, 0, 0);

                drawSoftKeys(leftLabel, rightLabel);

                g.setColor(16711680);
                int arrowSize = lineHeight >> 2;

                // bouncing page arrows
                if (pager.hasPrevPage()) {
                    int arrowX = (176 >> 1);
                    // As tick % 4 runs 0, 1, 2, 3, the offset runs 2, 1, 0, 1, so arrowY shifts by
                    // 0, 1, 2, 1 pixels and each arrow bobs over four frames.
                    int offset = Math.abs(2 - tick % 4);
                    int arrowY = (lineHeight >> 1) + 2 - offset;

                    // The apex sits above the base, so this triangle points up in the top band.
                    // The one below points down near the bottom edge.
                    g.fillTriangle(arrowX - arrowSize, arrowY + arrowSize,
                            arrowX + arrowSize, arrowY + arrowSize,
                            arrowX, arrowY - arrowSize);
                }

                if (pager.hasNextPage()) {
                    int arrowX = (176 >> 1);
                    int offset = Math.abs(tick % 4 - 2);
                    int arrowY = 208 - (lineHeight >> 1) + 2 - offset;

                    g.fillTriangle(arrowX - arrowSize, arrowY - arrowSize,
                            arrowX + arrowSize, arrowY - arrowSize,
                            arrowX, arrowY + arrowSize);
                }
                break;

            case STATE_TEXT:
                drawBackground();
                drawTitle(title);
                g.setFont(font);
                this.pager.draw(g, 0, 0);
                drawSoftKeys(leftLabel, rightLabel);
                g.setColor(16711680);
                break;
        }
    }

    private void setPager(TextPager newPager)
    {
        this.pager = newPager;
        // Flags a redraw, so the next TextPager.draw shows the whole page at once instead of
        // revealing it one character at a time.
        this.pager.requestRedraw(true);
        this.pager.setAnchor(3, lineHeight);
    }

    protected final void pointerPressed(int x, int y)
    {
        if (isBusy()) return;

        switch (state) {
            case STATE_DETAIL:
                int centerX = 176 >> 1;

                // Only taps within 10 pixels of the horizontal center count as page arrows. A tap
                // above lineHeight pages back, and a tap below 208 minus lineHeight pages forward.
                if (x > centerX - 10 && x < centerX + 10) {
                    if (y < lineHeight) {
                        handleCommand(-1);
                    } else if (y > 208 - lineHeight) {
                        handleCommand(-2);
                    }
                }
                break;

            case STATE_MENU:
                for (int i = 0; i < rowRects.size(); i++) {
                    int[] rect = (int[]) rowRects.elementAt(i);
                    // A tap on the row that is already selected opens it, as key -5 would, and a
                    // tap on any other row only selects it. The loop stops at the first hit.
                    if (MathUtil.rectsOverlap(rect[0], rect[1], rect[2], rect[3], x, y, 1, 1, 20)) {
                        if (currentMenu.getSelectedIndex() == i) {
                            handleMenuKey(-5);
                        } else {
                            currentMenu.setSelectedIndex(i);
                        }
                        break;
                    }
                }
                break;
        }

        // Runs after the state switch, so a tap handled above also reaches this check, now against
        // the state it produced. Taps in the bottom band send -6 in the left 30 pixels and -7 in
        // the right 30. Every other tap sends 8694, which matches no case in handleCommand or
        // handleMenuKey and so changes nothing.
        if (y > 208 - lineHeight) {
            if (x < 30) {
                handleCommand(-6);
            } else if (x > 176 - 30) {
                handleCommand(-7);
            }
        } else {
            handleCommand(8694);
        }
    }

    protected final void keyPressed(int keyCode)
    {
        // Raw codes pass through GameMIDlet.minisoyoKeyConvert and then KeyCipher.decodeKey, and
        // handleCommand matches the result against its numeric cases.
        int key = KeyCipher.decodeKey(GameMIDlet.minisoyoKeyConvert(keyCode));
        handleCommand(key);
    }

    private void handleCommand(int key)
    {
        if (isBusy()) {
            return;
        }

        switch (state) {
            case STATE_DETAIL:
                switch (key) {
                    case -1:
                    case 50:
                        if (pager.hasPrevPage()) {
                            pager.prevPage();
                            pager.requestRedraw(true);
                        }
                        return;

                    case -2:
                    case 56:
                        if (pager.hasNextPage()) {
                            pager.nextPage();
                            pager.requestRedraw(true);
                        }
                        return;

                    case -6:
                        // Busy is set before the thread starts, so another key or tap cannot begin
                        // a second payment. Input stays ignored until setBusy(false) is called.
                        setBusy(true);
                        Thread paymentThread = new Thread(new PaymentTask(this));
                        paymentThread.start();
                        return;

                    case -7:
                        // If the screen was entered through open, back ends it. Otherwise it
                        // returns to the current menu.
                        if (!goBackIfNavigated()) {
                            setState(STATE_MENU);
                        }
                        return;
                }
                return;

            case STATE_MENU:
                handleMenuKey(key);
                return;

            case STATE_TEXT:
                switch (key) {
                    case -7:
                        if (!goBackIfNavigated()) {
                            setState(STATE_MENU);
                        }
                        return;
                }
                return;
        }
    }

    protected final void keyRepeated(int keyCode)
    {
        int key = KeyCipher.decodeKey(GameMIDlet.minisoyoKeyConvert(keyCode));
        // Only the menu state handles repeats, and only for the four movement codes, so holding a
        // key keeps moving the selection. A repeat never opens a row or goes back.
        switch (state) {
            case STATE_MENU:
                switch (key) {
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                        handleCommand(key);
                        return;
                }
                return;
        }
    }

    private void navigateTo(Object entry)
    {
        // A PagedTextList is opened through its selected child, and an empty one does nothing.
        if (entry instanceof PagedTextList) {
            PagedTextList textGroup = (PagedTextList) entry;
            if (textGroup.getChildCount() > 0) {
                navigateTo(textGroup.getSelectedChild());
            }
            return;
        }

        if (entry instanceof ItemGroup) {
            ItemGroup nextGroup = (ItemGroup) entry;
            // The menu being left is reset to its first row, so coming back to it starts at the
            // top.
            currentMenu.setSelectedIndex(0);
            currentMenu = nextGroup;
            setState(STATE_MENU);
            return;
        }

        if (entry instanceof ProductItem) {
            selectedProduct = (ProductItem) entry;
            // A sold-out product changes nothing on screen, although selectedProduct is still
            // replaced.
            if (selectedProduct.hasRemaining() && this.selectedProduct != null) {
                this.title = this.selectedProduct.getDisplayName();
                // The pager height leaves a band of lineHeight above and below, which matches the
                // anchor at y = lineHeight set in setPager.
                setPager(this.selectedProduct.createPager(176, 208 - (lineHeight << 1)));
                this.leftLabel = "\u70b9\u64ad";
                this.rightLabel = "\u53d6\u6d88";
                setState(STATE_DETAIL);
            }
        }
    }

    final void open(Object entry)
    {
        // Set before navigating, so the back command from the opened page ends the screen instead
        // of showing the menu.
        navigated = true;
        navigateTo(entry);
    }

    private boolean goBackIfNavigated()
    {
        if (navigated) {
            // -1 stops the loop in run.
            setState(-1);
        }
        return navigated;
    }

    private void handleMenuKey(int key)
    {
        switch (key) {
            case -2:
            case 56:
                currentMenu.selectNext();
                break;

            case -1:
            case 50:
                currentMenu.selectPrevious();
                break;

            case -7:
                // When navigated is false, back climbs one menu level. At a menu with no parent it
                // ends the screen.
                if (!goBackIfNavigated()) {
                    ItemGroup parent = currentMenu.getParent();
                    if (parent != null) {
                        currentMenu = parent;
                    }
                    if (parent == null) {
                        setState(-1);
                        return;
                    }
                }
                break;

            case -6:
            case -5:
            case 53:
                // Keys -6, -5 and 53, and a tap on the selected row, all open the selected child.
                navigateTo(currentMenu.getSelectedChild());
                break;
        }
    }

    public final void run()
    {
        // Loops on the calling thread until the state becomes -1, sleeping about 100 ms per frame.
        // Interrupts are ignored.
        tick++;
        while (state != -1) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            repaint();
            tick++;
        }
    }

    public final void onResult(int resultCode, String message)
    {
        switch (resultCode) {
            case 1:
                // A success adds factory.getPurchaseUnits() to the sold count, narrowed to a byte;
                // for example, 1 sold plus 1 unit gives 2.
                selectedProduct.setSold((byte) (selectedProduct.getSold() + factory.getPurchaseUnits()));
                currentMenu.refresh();
                // If refresh leaves the menu empty, its parent, when there is one, becomes current
                // and is refreshed too.
                if (currentMenu.getChildCount() > 0) {
                    break;
                }
                ItemGroup parent = currentMenu.getParent();
                if (parent != null) {
                    currentMenu = parent;
                    currentMenu.refresh();
                    break;
                }
                break;
            case 0:
                // Codes 0 and 2 show a failure message that ends with the detail text, or with the
                // word null when none was given. Both return before the sold-count check below.
                showMessage(new String[]{"\u53d1\u9001\u5931\u8d25!", "\u611f\u8c22\u60a8\u7684\u652f\u6301!",
                        "\u9519\u8bef\u4fe1\u606f\u4e3a:", message == null ? "null" : message});
                return;
            case 2:
                showMessage(new String[]{"\u53d1\u9001\u5931\u8d25!", "\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38!",
                        "\u611f\u8c22\u60a8\u7684\u652f\u6301!", "\u9519\u8bef\u4fe1\u606f\u4e3a:",
                        message == null ? "null" : message});
                return;

            // Any other result code is ignored.
            default:
                return;
        }

        // While the product can still be bought, the description is rebuilt so it shows the new
        // count. Otherwise the completion message is shown and the factory is notified.
        if (this.selectedProduct.hasRemaining()) {
            setPager(this.selectedProduct.createPager(176, 208 - (lineHeight << 1)));
            return;
        }
        showMessage(new String[]{"\u4ed8\u8d39\u6210\u529f!", "\u611f\u8c22\u60a8\u7684\u652f\u6301!", "\u8bf7\u53ca\u65f6\u5b58\u6863!"});
        // The factory is told only when the product has no units left after this success.
        factory.onPurchaseComplete(selectedProduct);
        return;
    }

    private void showMessage(String[] message)
    {
        // A null message becomes an empty page.
        if (message == null) {
            message = new String[0];
        }

        // The message pager uses the full 176 by 208 area. With no left label, only the back
        // command responds, handled as -7 in STATE_TEXT.
        setPager(new TextPager(message, 176, 208));
        this.leftLabel = null;
        this.rightLabel = "\u8fd4\u56de";
        this.title = "\u6e29\u99a8\u63d0\u793a";
        setState(STATE_TEXT);
    }
}
