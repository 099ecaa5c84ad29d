/*
 * Translates raw device key codes into the game's fixed set of standard codes. A static
 * initializer loads the table once, when the class first loads. It starts from defaults and
 * overwrites them from the bytes of /game.key when that resource exists. decodeKey then compares
 * each incoming code against the nineteen stored values in turn.
 */
import java.io.InputStream;

/**
 * Translates device key codes into the game's standard codes. The device codes
 * default to the standard values and may be remapped by the bytes of /game.key.
 */
public final class KeyCipher {
   /**
    * Each default equals the standard code its slot decodes to, so without /game.key decodeKey
    * returns these nineteen codes unchanged.
    */
   private static byte keyUp = -1;
   private static byte keyDown = -2;
   private static byte keyLeft = -3;
   private static byte keyRight = -4;
   private static byte keyFire = -5;
   private static byte keySoftLeft = -6;
   private static byte keySoftRight = -7;
   private static byte key0 = 48;
   private static byte key1 = 49;
   private static byte key2 = 50;
   private static byte key3 = 51;
   private static byte key4 = 52;
   private static byte key5 = 53;
   private static byte key6 = 54;
   private static byte key7 = 55;
   private static byte key8 = 56;
   private static byte key9 = 57;
   private static byte keyStar = 42;
   private static byte keyPound = 35;

   static {
      InputStream keyStream;
      // The leading slash makes the path absolute from the classpath root; if the resource is
      // absent, every field keeps its default.
      if ((keyStream = "".getClass().getResourceAsStream("/game.key")) != null) {
         // If a read throws, fields already read keep their file values, the rest keep defaults,
         // and the stream is not closed.
         try {
            // The file supplies one byte per slot in this exact order; read yields 0 to 255, and
            // the cast maps 255 to -1, matching the default up code.
            keyUp = (byte)keyStream.read();
            keyDown = (byte)keyStream.read();
            keyLeft = (byte)keyStream.read();
            keyRight = (byte)keyStream.read();
            keyFire = (byte)keyStream.read();
            keySoftLeft = (byte)keyStream.read();
            keySoftRight = (byte)keyStream.read();
            key0 = (byte)keyStream.read();
            key1 = (byte)keyStream.read();
            key2 = (byte)keyStream.read();
            key3 = (byte)keyStream.read();
            key4 = (byte)keyStream.read();
            key5 = (byte)keyStream.read();
            key6 = (byte)keyStream.read();
            key7 = (byte)keyStream.read();
            key8 = (byte)keyStream.read();
            key9 = (byte)keyStream.read();
            keyStar = (byte)keyStream.read();
            keyPound = (byte)keyStream.read();
            keyStream.close();
         } catch (Exception ignored) {
         }
      }

   }

   public static final byte decodeKey(int a_nUserKeyCode) {
      // Checks run in declaration order, so if two slots hold the same code the earlier one wins,
      // and an unmatched code yields 0; each byte is sign-extended before comparison, so a device
      // code of 255 never matches a slot holding -1.
      return (byte)(a_nUserKeyCode == keyUp?-1:(a_nUserKeyCode == keyDown?-2:(a_nUserKeyCode == keyLeft?-3:(a_nUserKeyCode == keyRight?-4:(a_nUserKeyCode == keyFire?-5:(a_nUserKeyCode == keySoftLeft?-6:(a_nUserKeyCode == keySoftRight?-7:(a_nUserKeyCode == key0?48:(a_nUserKeyCode == key1?49:(a_nUserKeyCode == key2?50:(a_nUserKeyCode == key3?51:(a_nUserKeyCode == key4?52:(a_nUserKeyCode == key5?53:(a_nUserKeyCode == key6?54:(a_nUserKeyCode == key7?55:(a_nUserKeyCode == key8?56:(a_nUserKeyCode == key9?57:(a_nUserKeyCode == keyStar?42:(a_nUserKeyCode == keyPound?35:0)))))))))))))))))));
   }
}
