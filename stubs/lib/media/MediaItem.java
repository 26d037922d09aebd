/*
 * Stand-in for the gallery picker library's media entry (RxGalleryFinal's MediaBean), which no
 * registry here serves.
 */
package media;

public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    /**
     * Local file path of the picked image.
     */
    public String getPath() {
        return path;
    }
}
