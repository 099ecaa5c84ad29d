/**
 * One line of shop text with a colour for each character. "$n", n a digit, is not shown: it gives
 * the characters after it colour n of the palette. A line starts in colour 0.
 */
public final class CharRun
{
    /**
     * 0 white, 1 red, 2 yellow, 3 orange, 4 green, 5 cyan, 6 magenta, 7 blue, 8 grey, 9 black.
     */
    private static final int[] PALETTE = {
            0xFFFFFF, 0xFF0000, 0xFFFF00, 0xFF8000, 0x00FF00,
            0x00FFFF, 0xFF00FF, 0x0000FF, 0x808080, 0x000000
    };

    private char[] chars;
    private int[] colors;

    public CharRun(String text)
    {
        int textLength = text.length();
        char[] parsedChars = new char[textLength];
        int[] parsedColors = new int[textLength];
        int color = PALETTE[0];
        int count = 0;

        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            // A '$' that is the last character, or that is not followed by a digit, is kept as a
            // shown character.
            if (c == '$' && i + 1 < textLength && text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9') {
                color = PALETTE[text.charAt(i + 1) - '0'];
                // The digit is skipped as well, so "$2ab" gives two characters, both yellow.
                i++;
                continue;
            }
            parsedChars[count] = c;
            parsedColors[count] = color;
            count++;
        }

        // Colour marks are dropped, so count can be below the text's length. The arrays are cut to
        // count.
        this.chars = new char[count];
        this.colors = new int[count];
        System.arraycopy(parsedChars, 0, this.chars, 0, count);
        System.arraycopy(parsedColors, 0, this.colors, 0, count);
    }

    private CharRun(char[] newChars, int[] newColors)
    {
        this.chars = newChars;
        this.colors = newColors;
    }

    /**
     * Cuts the line into runs of at most columns characters, keeping each character's colour. A
     * line that fits, an empty one too, is returned as the only run.
     */
    public final CharRun[] split(int columns)
    {
        if (chars.length <= columns) {
            // The run returned is this line itself, not a copy.
            return new CharRun[]{this};
        }

        // This rounds up: 10 characters in 4 columns give 3 runs of 4, 4 and 2. For a non-empty
        // line, columns must be at least 1.
        CharRun[] runs = new CharRun[(chars.length + columns - 1) / columns];
        for (int i = 0; i < runs.length; i++) {
            int start = i * columns;
            int runLength = Math.min(columns, chars.length - start);
            char[] runChars = new char[runLength];
            int[] runColors = new int[runLength];
            System.arraycopy(chars, start, runChars, 0, runLength);
            System.arraycopy(colors, start, runColors, 0, runLength);
            runs[i] = new CharRun(runChars, runColors);
        }
        return runs;
    }

    public final int length()
    {
        return chars.length;
    }

    public final char charAt(int index)
    {
        return chars[index];
    }

    public final int getColor(int index)
    {
        return colors[index];
    }
}
