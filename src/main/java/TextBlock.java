/*
 * Wraps a string into lines by pixel width and draws them as a block with Painter.drawText, using
 * the shared GameScreen font. The constructor does the wrapping once. draw reads the x, y, color,
 * anchor and showPageNumber fields, which stay 0 or false unless other code sets them. draw only
 * ever shows the first page.
 */
import java.util.Vector;

public final class TextBlock
{
    int x;
    int y;
    int boxHeight;
    String[] lines;
    int color;
    boolean showPageNumber;
    int anchor;

    public TextBlock(String text, int width, int height)
    {
        // Text is wrapped at 140 px, and boxHeight is fixed at 200. The width and height
        // arguments are not read.
        this.lines = wrapText(text, 140);
        this.boxHeight = 200;
    }

    public final void draw()
    {
        int lineHeight = GameScreen.font.getHeight();
        // Lines per page are boxHeight doubled, divided by the line height, less one; for example,
        // 400 / 16 - 1 = 24 with a 16 pixel font.
        int visibleLines = (this.boxHeight << 1) / lineHeight - 1;
        int totalLines = this.lines.length;
        boolean isLastPage;
        int numLinesOnPage;
        int startLine;

        int page = 0;
        if (visibleLines >= totalLines) {
            startLine = visibleLines * page;
            numLinesOnPage = totalLines - startLine;
            isLastPage = true;
        } else {
            startLine = visibleLines * page;
            numLinesOnPage = visibleLines;
            isLastPage = false;
        }
        int i = 0;
        while (i < numLinesOnPage) {
            if (isLastPage) {
                Painter.drawText((byte) 4, this.lines[startLine + i], this.x,
                        this.y + (startLine + i - 0 * visibleLines) * lineHeight,
                        20, this.color, this.anchor);
            } else {
                Painter.drawText((byte) 4, this.lines[startLine + i], this.x,
                        this.y + i * lineHeight, 20, this.color, this.anchor);
            }
            i++;
        }

        if (this.showPageNumber) {
            // The page label is always <1>. It is centered within a width of 240 pixels and placed
            // one line below the visible lines.
            String pageStr = "<" + 1 + ">";
            int pageX = (240 - GameScreen.font.stringWidth(pageStr)) / 2;
            Painter.drawText((byte) 4, pageStr,
                    pageX, this.y + (visibleLines + 1) * lineHeight,
                    20, this.color, this.anchor);
        }
    }

    private static String[] wrapText(String text, int maxWidth)
    {
        // Splits the text at newlines and wherever the next character would push the line past
        // maxWidth.
        Vector lines = new Vector();
        int startIndex = 0;
        int maxIndex = text.length();

        int lastIndex;
        while (startIndex < maxIndex) {
            // A newline at the start of a line yields an empty line.
            if (text.charAt(startIndex) == '\n') {
                lines.addElement("");
                startIndex++;
            } else {
                lastIndex = startIndex;
                int length = 1;
                boolean isWrapped = false;

                while (startIndex + length < maxIndex) {
                    if (text.charAt(startIndex + length) == '\n') {
                        isWrapped = true;
                        lines.addElement(text.substring(startIndex, startIndex + length));
                        startIndex += length + 1;
                        break;
                    }
                    // Measures the current line plus one more character. With 10 pixel glyphs and
                    // a maxWidth of 140, this trips at 15 characters, so 14 are kept and the 15th
                    // starts the next line.
                    if (GameScreen.font.charsWidth(text.toCharArray(), lastIndex, length + 1) > maxWidth) {
                        isWrapped = true;
                        text.substring(startIndex + length, startIndex + length + 1);
                        lines.addElement(text.substring(lastIndex, startIndex + length));
                        startIndex += length;
                        break;
                    }
                    length++;
                }

                // Reached when the end of the text comes before any break. The rest becomes the
                // last line and the loop stops, so a trailing newline adds no empty line after it.
                if (!isWrapped) {
                    lines.addElement(text.substring(lastIndex));
                    break;
                }
            }
        }

        // lastIndex is reused here as the line count.
        String[] result = new String[lastIndex = lines.size()];
        int i = 0;
        while (i < lastIndex) {
            result[i] = (String) lines.elementAt(i);
            i++;
        }
        return result;
    }
}
