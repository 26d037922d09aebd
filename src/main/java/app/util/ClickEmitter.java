package app.util;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Feeds a view's clicks into an ObservableOnSubscribe source. Only the most recent subscriber set through subscribe receives
 * them.
 */
class ClickEmitter implements ObservableOnSubscribe<View> {

    private ObservableEmitter<View> listener;

    public ClickEmitter(View view) {
        view.setOnClickListener(v -> {
            dispatchClick(v);
        });
    }

    /**
     * Clicks that arrive before a subscriber is set are dropped.
     */
    private void dispatchClick(View view) {
        if (listener != null) {
            listener.onNext(view);
        }
    }

    @Override
    public void subscribe(ObservableEmitter<View> subscriber) {
        listener = subscriber;
    }
}
