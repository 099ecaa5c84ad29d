/*
 * Integer helpers: an axis-aligned rectangle overlap test and a four-byte integer reader.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class MathUtil {
    static {
        new Random();
    }

    /**
     * Rectangles whose edges just touch count as overlapping: x1=0, w1=10, x2=10 gives 10<10
     * false.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int flags) {
        if (x1 + w1 < x2) return false;
        if (x2 + w2 < x1) return false;
        if (y1 + h1 < y2) return false;
        if (y2 + h2 < y1) return false;
        return true;
    }

    // Reads four bytes; the first byte read is the most significant.
    public static int readIntBE(InputStream stream, int unused) throws IOException {
        byte[] buffer = new byte[4];
        new DataInputStream(stream).readFully(buffer);
        int byteCount = 4;
        int value = 0;

        for (int index = byteCount - 1; index >= 0; --index) {
            // For bytes 01 02 03 04, index 3 shifts 0 and index 0 shifts 24, giving 0x01020304.
            value = (buffer[index] & 255) << 8 * (byteCount - 1 - index) | value;
        }

        return value;
    }
}
