import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Device key codes reach the screens as the codes they switch on; the shop decodes them
 * through KeyCipher, which without /game.key keeps every code.
 */
public class KeyConversionTest {
    @Test
    public void deviceCodesBecomeTheScreensCodes() {
        // Each code must pass through both steps unchanged, or the screens and the shop would see
        // other keys.
        int[] standard = {-1, -2, -3, -4, -5, -6, -7, 48, 53, 57, 42, 35};
        for (int code : standard) {
            assertEquals(code, GameMIDlet.minisoyoKeyConvert(code));
            assertEquals(code, KeyCipher.decodeKey(GameMIDlet.minisoyoKeyConvert(code)));
        }
        // Motorola's fire and soft keys, and the clear key.
        assertEquals(-5, GameMIDlet.minisoyoKeyConvert(-20));
        assertEquals(-6, GameMIDlet.minisoyoKeyConvert(-21));
        assertEquals(-7, GameMIDlet.minisoyoKeyConvert(-22));
        assertEquals(-11, GameMIDlet.minisoyoKeyConvert(-8));
        // 99 is a code neither step knows, and it decodes to 0.
        assertEquals("an unknown key is no shop command", 0, KeyCipher.decodeKey(GameMIDlet.minisoyoKeyConvert(99)));
    }
}
