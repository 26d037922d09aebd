/*
 * Stand-in for the gallery picker library's check listener (RxGalleryFinal's
 * IMultiImageCheckedListener), which no registry here serves.
 */
package listener;

public interface SelectListener {
    void onSelected(Object select, boolean isResult);

    void onOverLimit(Object select, boolean isResult, int limit);
}
