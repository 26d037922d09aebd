package app.util;

import android.view.View;

import u6.d_2;
import u6.e_2;

/**
 * Feeds a view's clicks into an e_2 source. Only the most recent subscriber set through a receives
 * them.
 */
class ClickEmitter implements e_2<View> {

    private d_2 listener;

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
            listener.c(view);
        }
    }

    @Override
    public void a(d_2<View> subscriber) {
        listener = subscriber;
    }
}
