/**
 * Supplies the resource directory prefix used to locate image files.
 */
public class ImagePaths {
    public String getImageDir() {
        return "/images/";
    }
}
