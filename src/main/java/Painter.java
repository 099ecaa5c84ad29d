import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The per-frame draw queue. A draw call only records an entry at the depth given as its last
 * argument. GameScreen.drawSprites sorts order[0..count) by depths, draws each entry with
 * drawQueued and then empties the queue, so a larger depth lands above a smaller one and equal
 * depths keep their call order. Pictures are loaded once through ResourceLoader and kept by id.
 */
public final class Painter {

    /**
     * Entries one frame can hold. The busiest table frame queues a few hundred.
     */
    private static final int MAX_ENTRIES = 1024;

    /**
     * Kinds the callers name with the first byte are 0 round rect, 1 rect, 2 arc, 3 line, 4 text
     * and 7 mask. The two picture draws use 5 and 6.
     */
    private static final byte KIND_IMAGE = 5;

    private static final byte KIND_REGION = 6;

    /**
     * Entries queued this frame. drawSprites sets it back to 0 after the flush.
     */
    public static int count = 0;

    public static int[] depths = new int[MAX_ENTRIES];

    /**
     * Entry numbers in drawing order. Each call writes its own number at order[count], and
     * drawSprites sorts order[0..count) by depth.
     */
    public static int[] order = new int[MAX_ENTRIES];

    private static byte[] kinds = new byte[MAX_ENTRIES];

    private static int[] imageIds = new int[MAX_ENTRIES];

    /**
     * Line entries keep their second point in widths and heights.
     */
    private static int[] xs = new int[MAX_ENTRIES];

    private static int[] ys = new int[MAX_ENTRIES];

    private static int[] widths = new int[MAX_ENTRIES];

    private static int[] heights = new int[MAX_ENTRIES];

    /**
     * Source corner of a picture region. Round rects keep their corner arc size here and arcs
     * their start and sweep angles.
     */
    private static int[] srcXs = new int[MAX_ENTRIES];

    private static int[] srcYs = new int[MAX_ENTRIES];

    private static int[] anchors = new int[MAX_ENTRIES];

    private static byte[] transforms = new byte[MAX_ENTRIES];

    private static boolean[] fills = new boolean[MAX_ENTRIES];

    private static int[] colors = new int[MAX_ENTRIES];

    /**
     * Outline colour of a text entry, -1 for plain text.
     */
    private static int[] outlineColors = new int[MAX_ENTRIES];

    private static String[] texts = new String[MAX_ENTRIES];

    /**
     * Pictures 0..131 by id, loaded on first use.
     */
    private static Image[] images = new Image[132];

    /**
     * The mask: the rectangle every later entry of the frame is drawn within. beginFrame opens it
     * to the whole screen and a kind 7 entry replaces it.
     */
    private static int maskX;

    private static int maskY;

    private static int maskWidth = 240;

    private static int maskHeight = 320;

    /**
     * Opens the mask to the whole 240x320 screen and fills the screen with color.
     */
    public static void beginFrame(Graphics g, int color) {
        // The mask fields are reset together with the clip. Otherwise a region drawn before any
        // mask would put the clip back to last frame's mask.
        maskX = 0;
        maskY = 0;
        maskWidth = 240;
        maskHeight = 320;
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Loads picture id on first use. A picture that cannot be read stays null.
     */
    public static Image getImage(int id) {
        // id must be 0..131. A picture that failed to load is tried again on every call, because
        // null is also what marks a picture not yet loaded.
        if (images[id] == null) {
            images[id] = ResourceLoader.loadImage(id);
        }
        return images[id];
    }

    /**
     * Drops every loaded picture; the next getImage loads it again.
     */
    public static void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Forgets everything queued so far this frame.
     */
    public static void resetQueue() {
        // Only count is reset. The old entries' data stays in the arrays until a new entry at the
        // same index writes over it.
        count = 0;
    }

    /**
     * Called once when play starts. The queue draws every scene the same way, so the scene number
     * changes nothing.
     */
    public static void setScene(int scene) {
    }

    /**
     * The whole picture id at x, y. transform 1 mirrors it left to right.
     */
    public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer) {
        // A whole picture is queued with width and height 0; drawQueued does not use them for it.
        int i = queue(KIND_IMAGE, x, y, 0, 0, anchor, layer);
        imageIds[i] = id;
        transforms[i] = transform;
    }

    /**
     * The width x height part of picture id whose corner is srcX, srcY, placed at x, y. The part
     * is cut out by clipping, so a part that runs past the picture's edge shows only what lies
     * inside, and a width or height of 0 or less draws nothing.
     */
    public static void drawSpriteRegion(int id, int x, int y, int srcX, int srcY, int width, int height, int anchor, byte transform, int layer) {
        int i = queue(KIND_REGION, x, y, width, height, anchor, layer);
        imageIds[i] = id;
        srcXs[i] = srcX;
        srcYs[i] = srcY;
        transforms[i] = transform;
    }

    /**
     * drawSpriteRegion with the part given as {srcX, srcY, width, height}.
     */
    public static void drawClipped(int id, int x, int y, int[] part, int anchor, byte transform, int layer) {
        drawSpriteRegion(id, x, y, part[0], part[1], part[2], part[3], anchor, transform, layer);
    }

    /**
     * Byte values are signed, so each part value here must be within -128..127.
     */
    public static void drawClipped(int id, int x, int y, byte[] part, int anchor, byte transform, int layer) {
        drawSpriteRegion(id, x, y, part[0], part[1], part[2], part[3], anchor, transform, layer);
    }

    /**
     * A rect (kind 1), filled or outlined.
     */
    public static void drawPrimitive(byte kind, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer) {
        queueShape(kind, x, y, width, height, 0, 0, fill, anchor, color, layer);
    }

    /**
     * A round rect (kind 0) with corner arcs arcWidth x arcHeight.
     */
    public static void drawRoundBox(byte kind, int x, int y, int width, int height, int arcWidth, int arcHeight, boolean fill, int anchor, int color, int layer) {
        queueShape(kind, x, y, width, height, arcWidth, arcHeight, fill, anchor, color, layer);
    }

    /**
     * An arc (kind 2) in the width x height box, from startAngle over arcAngle degrees.
     */
    public static void drawArc(byte kind, int x, int y, int width, int height, int startAngle, int arcAngle, boolean fill, int anchor, int color, int layer) {
        queueShape(kind, x, y, width, height, startAngle, arcAngle, fill, anchor, color, layer);
    }

    /**
     * A line (kind 3) from x1, y1 to x2, y2. The anchor is not used.
     */
    public static void drawLine(byte kind, int x1, int y1, int x2, int y2, int anchor, int color, int layer) {
        queueShape(kind, x1, y1, x2, y2, 0, 0, false, anchor, color, layer);
    }

    /**
     * Text (kind 4) in GameScreen.font.
     */
    public static void drawText(byte kind, String text, int x, int y, int anchor, int color, int layer) {
        drawStyledText(kind, text, x, y, anchor, color, -1, layer);
    }

    /**
     * Text (kind 4) in color with a one-pixel outline in outlineColor.
     */
    public static void drawStyledText(byte kind, String text, int x, int y, int anchor, int color, int outlineColor, int layer) {
        // The kind is stored as given, and drawQueued draws text only for kind 4.
        int i = queue(kind, x, y, 0, 0, anchor, layer);
        texts[i] = text;
        colors[i] = color;
        outlineColors[i] = outlineColor;
    }

    /**
     * The mask (kind 7): the entries drawn after this one in the frame stay inside the width x
     * height rectangle at x, y, until another mask replaces it. A scrolling list shows only in its
     * box this way, and a full-screen mask lifts it again.
     */
    public static void drawMask(byte kind, int x, int y, int width, int height, int layer) {
        // The mask is queued with anchor 0 and is not moved by an anchor, so x, y is its top-left
        // corner.
        queue(kind, x, y, width, height, 0, layer);
    }

    /**
     * Draws entry i. Called by drawSprites in depth order.
     */
    public static void drawQueued(Graphics g, int i) {
        int x = xs[i];
        int y = ys[i];
        int width = widths[i];
        int height = heights[i];
        // Only rects, round rects, arcs and regions are placed by their anchor here. Lines and
        // masks use x, y as given. Text and whole pictures pass their anchor to drawString and
        // drawImage.
        if (kinds[i] <= 2 || kinds[i] == KIND_REGION) {
            x = left(x, width, anchors[i]);
            y = top(y, height, anchors[i]);
        }
        // Picture and mask entries never set colors[i]. For them this colour is left over from an
        // earlier entry and is not used.
        g.setColor(colors[i]);
        switch (kinds[i]) {
            case 0:
                if (fills[i]) {
                    g.fillRoundRect(x, y, width, height, srcXs[i], srcYs[i]);
                } else {
                    g.drawRoundRect(x, y, width, height, srcXs[i], srcYs[i]);
                }
                break;
            case 1:
                if (fills[i]) {
                    g.fillRect(x, y, width, height);
                } else {
                    g.drawRect(x, y, width, height);
                }
                break;
            case 2:
                if (fills[i]) {
                    g.fillArc(x, y, width, height, srcXs[i], srcYs[i]);
                } else {
                    g.drawArc(x, y, width, height, srcXs[i], srcYs[i]);
                }
                break;
            case 3:
                g.drawLine(x, y, width, height);
                break;
            case 4:
                g.setFont(GameScreen.font);
                // The outline is the text drawn at four one-pixel offsets. The text itself is
                // drawn last so it lies on top.
                if (outlineColors[i] != -1) {
                    g.setColor(outlineColors[i]);
                    g.drawString(texts[i], x - 1, y, anchors[i]);
                    g.drawString(texts[i], x + 1, y, anchors[i]);
                    g.drawString(texts[i], x, y - 1, anchors[i]);
                    g.drawString(texts[i], x, y + 1, anchors[i]);
                    g.setColor(colors[i]);
                }
                g.drawString(texts[i], x, y, anchors[i]);
                break;
            case KIND_IMAGE: {
                Image image = getImage(imageIds[i]);
                // Only transform 1 mirrors; any other value draws the picture unchanged.
                if (transforms[i] == 1) {
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchors[i]);
                } else {
                    g.drawImage(image, x, y, anchors[i]);
                }
                break;
            }
            case KIND_REGION: {
                if (width <= 0 || height <= 0) {
                    break;
                }
                Image image = getImage(imageIds[i]);
                // clipRect narrows the clip the mask set, so a region never draws outside the
                // mask.
                g.clipRect(x, y, width, height);
                // The whole picture is placed so that the part lands on x, y; mirrored, the part's
                // right edge comes first.
                if (transforms[i] == 1) {
                    // Example: for a 100-wide picture with srcX 10 and width 20, the mirrored part
                    // starts at column 70. The picture is placed at x - 70, so the part fills
                    // x..x+20.
                    int imageX = x - (image.getWidth() - srcXs[i] - width);
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, imageX, y - srcYs[i], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(image, x - srcXs[i], y - srcYs[i], Graphics.TOP | Graphics.LEFT);
                }
                // The clip is put back to the mask, so this region's box does not cut off the
                // entries drawn after it.
                g.setClip(maskX, maskY, maskWidth, maskHeight);
                break;
            }
            case 7:
                maskX = x;
                maskY = y;
                maskWidth = width;
                maskHeight = height;
                // setClip replaces the clip rather than narrowing it, so a later mask can widen
                // the area again. The mask fields are kept so that regions can restore the clip.
                g.setClip(x, y, width, height);
                break;
        }
    }

    private static int queue(byte kind, int x, int y, int width, int height, int anchor, int layer) {
        // There is no bound check: more than MAX_ENTRIES (1024) entries in one frame throws
        // ArrayIndexOutOfBoundsException.
        int i = count++;
        // order starts as the identity. Sorting rearranges only order; an entry's data stays at
        // index i.
        order[i] = i;
        depths[i] = layer;
        kinds[i] = kind;
        xs[i] = x;
        ys[i] = y;
        widths[i] = width;
        heights[i] = height;
        anchors[i] = anchor;
        return i;
    }

    private static void queueShape(byte kind, int x, int y, int width, int height, int a, int b, boolean fill, int anchor, int color, int layer) {
        int i = queue(kind, x, y, width, height, anchor, layer);
        srcXs[i] = a;
        srcYs[i] = b;
        fills[i] = fill;
        colors[i] = color;
    }

    /**
     * Left edge of a box width wide whose anchor point is x.
     */
    private static int left(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // With HCENTER, x 100 and width 30, the left edge is 85.
            return x - width / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    /**
     * Top edge of a box height tall whose anchor point is y.
     */
    private static int top(int y, int height, int anchor) {
        // Here VCENTER centres the box on y. drawString itself does not accept VCENTER.
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - height;
        }
        return y;
    }
}
