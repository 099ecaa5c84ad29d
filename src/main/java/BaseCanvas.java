import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The shop's canvas, laid out for 176x208: a title strip at the top and a soft-key strip at the
 * bottom, each lineHeight tall. The subclass sets graphics in paint before drawing, and it is the
 * Runnable whose run the shop thread runs.
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
    /** Colour of the title and soft-key strips. */
    private static final int STRIP_COLOR = 10370;

    Graphics graphics;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The font height and 6 px, the height of a menu row as PurchaseScreen paints it.
     */
    int lineHeight = font.getHeight() + 6;

    /**
     * Fills the whole screen black.
     */
    protected final void drawBackground()
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    protected final void drawTitle(String title)
    {
        // The strip is centred on (88, lineHeight / 2), so fillBox's halving makes it cover 0..176
        // across and 0..lineHeight down. Anchor 3 is HCENTER | VCENTER, so the title sits in the
        // middle of the strip.
        fillBox(176 >> 1, lineHeight >> 1, 176, lineHeight, STRIP_COLOR);
        drawText(title, 176 >> 1, lineHeight >> 1, 16777215, 3, font);
    }

    /**
     * A null label is left out.
     */
    protected final void drawSoftKeys(Object leftLabel, Object rightLabel)
    {
        // This is the centre of the bottom strip. With a lineHeight of 20 it is 198, so the strip
        // covers 188..208.
        int y = 208 - (lineHeight >> 1);
        fillBox(176 >> 1, y, 176, lineHeight, STRIP_COLOR);
        if (leftLabel != null) {
            drawText(leftLabel.toString(), 2, y, 16777215, Graphics.LEFT | Graphics.VCENTER, font);
        }
        if (rightLabel != null) {
            drawText(rightLabel.toString(), 176 - 2, y, 16777215, Graphics.RIGHT | Graphics.VCENTER, font);
        }
    }

    /**
     * Fills a width x height box centred on (centerX, centerY).
     */
    protected final void fillBox(int centerX, int centerY, int width, int height, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(centerX - (width >> 1), centerY - (height >> 1), width, height);
    }

    /**
     * Like Graphics.drawString, but VCENTER (anchor 2) is allowed: it centres the text on y.
     */
    protected final void drawText(String text, int x, int y, int color, int anchor, Font textFont)
    {
        graphics.setFont(textFont);
        graphics.setColor(color);
        if ((anchor & Graphics.VCENTER) != 0) {
            // Graphics.drawString does not take VCENTER, so the text is moved up half the font
            // height and drawn from its top instead. A font 14 high drawn at y 10 starts at 3.
            y -= textFont.getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        graphics.drawString(text, x, y, anchor);
    }
}
