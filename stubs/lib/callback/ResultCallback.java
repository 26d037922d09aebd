/*
 * Stand-in for the gallery picker library's result subscriber (RxGalleryFinal's
 * RxBusResultDisposable), which no registry here serves.
 */
package callback;

public abstract class ResultCallback<T> {

    protected abstract void onResult(T result);

    /**
     * Called by the picker with the chosen images, on the main thread.
     */
    public void onNext(T result) {
        onResult(result);
    }
}
