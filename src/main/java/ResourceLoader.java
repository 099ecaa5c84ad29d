import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the numbered pictures: picture N is N.png in the folder ImagePaths names.
 */
public final class ResourceLoader {

    private static String imageDir;

    /**
     * Must run before the first picture is loaded.
     */
    public static void init(ImagePaths paths) {
        imageDir = paths.getImageDir();
    }

    /**
     * Null, with a line on standard output, when the picture cannot be read.
     */
    public static Image loadImage(int id) {
        try {
            // imageDir must end with the folder separator, because the id is joined straight on:
            // "/img/" and 12 give "/img/12.png". Before init, imageDir is null and the name
            // becomes "null12.png".
            return Image.createImage(imageDir + id + ".png");
        } catch (IOException ex) {
            System.out.println("image " + imageDir + id + ".png not loaded: " + ex);
            return null;
        }
    }
}
