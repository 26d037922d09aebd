/*
 * Stand-in for the gallery picker library's listener registry (RxGalleryFinal's
 * RxGalleryListener), which no registry here serves. Like the library it holds one listener:
 * the last one registered.
 */
package event;

import listener.SelectListener;

public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private SelectListener listener;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(SelectListener listener) {
        this.listener = listener;
    }

    public SelectListener getListener() {
        return listener;
    }
}
