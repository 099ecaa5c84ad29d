/*
 * Lays text out on a grid of unitSize cells and shows it one page at a time, revealing more
 * characters on each draw call. The constructor splits each input line with CharRun.split(columns)
 * and counts pages from the number of pieces. Each call to draw draws up to revealPos characters
 * of the current page, then raises revealPos by one until it reaches the page's cell count.
 * nextPage and prevPage change pageIndex and restart the reveal. requestRedraw makes the next draw
 * complete the reveal at once, or move on to the next page if the reveal is already complete.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager
{
    /**
     * Read in the constructor for the grid size and in every draw for character spacing, so a call
     * to setUnitSize in between changes the spacing but not the grid.
     */
    private static int unitSize = 20;

    private final CharRun[] runs;
    private int cellsPerPage;
    private int columns;
    private int rows;
    private int revealPos;
    private int pageIndex;
    private int pageCount;
    private int anchorX;
    private int anchorY;
    private boolean needsRedraw;

    public static final void setUnitSize(int newSize)
    {
        unitSize = newSize;
    }

    public TextPager(String[] text, int width, int height)
    {
        // For example, a width of 176 and a height of 208 at size 20 give 8 columns, 10 rows and
        // 80 cells per page.
        this.columns = width / unitSize;
        this.rows = height / unitSize;
        this.cellsPerPage = this.columns * this.rows;
        this.runs = buildRuns(text, this.columns);
        // Each element of runs is one split line, so pages are counted in lines and rounded up.
        // For example, 23 lines at 10 rows gives 3 pages.
        this.pageCount = this.runs.length / this.rows;
        if (this.runs.length % this.rows != 0) {
            this.pageCount += 1;
        }
    }

    public final void setAnchor(int x, int y)
    {
        this.anchorX = x;
        this.anchorY = y;
    }

    private static CharRun[] buildRuns(String[] lines, int columns)
    {
        Vector allRuns = new Vector();
        for (int i = 0; i < lines.length; i++) {
            // Each input line is split on its own, and draw puts one piece on each row, so a row
            // never mixes two input lines.
            CharRun line = new CharRun(lines[i]);
            CharRun[] lineRuns = line.split(columns);
            for (int j = 0; j < lineRuns.length; j++) {
                allRuns.addElement(lineRuns[j]);
            }
        }
        CharRun[] result = new CharRun[allRuns.size()];
        allRuns.copyInto(result);
        return result;
    }

    public final synchronized void draw(Graphics g, int clipX, int clipY)
    {
        int drawX = this.anchorX - clipX;
        int drawY = this.anchorY - clipY;

        if (needsRedraw) {
            needsRedraw = false;
            // A redraw request on a page that is fully revealed moves to the next page, where
            // nextPage resets revealPos to 0, and then draws again. needsRedraw is already
            // cleared, so the recursion goes only one level deep.
            if (isPageRevealed()) {
                nextPage();
                draw(g, clipX, clipY);
                return;
            }
            // Otherwise the request shows the whole current page at once.
            this.revealPos = this.cellsPerPage;
        }

        CharRun previousRun = null;
        int charIndex = 0;

        // draws characters up to revealPos, so text is revealed a bit more on every frame
        for (int row = 0; row < rows && charIndex <= revealPos; row++) {
            // charIndex counts the characters already drawn on the page, and getCharRun maps it to
            // the piece for this row.
            CharRun nextRun = getCharRun(charIndex);
            // getCharRun stops at the last piece, so getting the same piece twice means the text
            // has run out, and the reveal is then marked complete.
            if (previousRun == nextRun) {
                revealPos = cellsPerPage;
                break;
            }
            previousRun = nextRun;

            int lineX = drawX;
            CharRun currentRun = previousRun;
            int runIndex = 0;
            while (runIndex < currentRun.length()) {
                if (charIndex > revealPos) {
                    break;
                }
                g.setColor(currentRun.getColor(runIndex));
                g.drawChar(currentRun.charAt(runIndex), lineX, drawY, 20);
                lineX += unitSize;
                charIndex++;
                runIndex++;
            }

            drawY += unitSize;
        }

        // Each draw reveals one more character until cellsPerPage is reached.
        if (!isPageRevealed()) {
            revealPos++;
        }
    }

    private synchronized CharRun getCharRun(int charIndex)
    {
        // Starts at the first piece of the current page, since each page holds rows pieces, and
        // walks forward subtracting piece lengths. For example, lengths 5 and 3 with a charIndex
        // of 6 give the second piece.
        int runIndex = rows * pageIndex;
        while (charIndex >= runs[runIndex].length()) {
            charIndex -= runs[runIndex].length();
            runIndex++;

            if (runIndex >= runs.length) {
                runIndex = runs.length - 1;
                break;
            }
        }
        return runs[runIndex];
    }

    public final boolean hasNextPage()
    {
        if (pageIndex + 1 < this.pageCount) {
            return true;
        }
        return false;
    }

    private boolean isPageRevealed()
    {
        if (revealPos >= cellsPerPage) {
            return true;
        }
        return false;
    }

    public final boolean hasPrevPage()
    {
        if (pageIndex > 0) {
            return true;
        }
        return false;
    }

    public final void nextPage()
    {
        if (hasNextPage()) {
            pageIndex++;
            // Resetting revealPos restarts the character reveal on the new page.
            revealPos = 0;
        }
    }

    public final void prevPage()
    {
        if (hasPrevPage()) {
            pageIndex--;
            revealPos = 0;
        }
    }

    public final void requestRedraw(boolean shouldRedraw)
    {
        needsRedraw = shouldRedraw;
    }
}
