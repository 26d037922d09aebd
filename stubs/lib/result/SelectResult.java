/*
 * Stand-in for the gallery picker library's result events (RxGalleryFinal's
 * ImageRadioResultEvent / ImageMultipleResultEvent), which no registry here serves.
 */
package result;

import java.util.List;

import media.MediaItem;

public class SelectResult {
    private final List<MediaItem> items;

    public SelectResult(List<MediaItem> items) {
        this.items = items;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * The picked image of a single pick.
     */
    public MediaItem getItem() {
        return items.get(0);
    }
}
