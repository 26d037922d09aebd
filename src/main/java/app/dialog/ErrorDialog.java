/*
 * A full-screen error overlay that is inflated once, starts hidden, and reappears with show(),
 * which rebinds the confirm button to the given callback. Confirming first asks a BaseActivity
 * host to refresh its list, then runs the callback, then hides the overlay. Two extra masks, tab
 * and menu, are toggled separately from the overlay's own visibility.
 */
package app.dialog;

import app.util.StringUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import net.rentavel.comm.R;
import net.rentavel.comm.base.BaseActivity;

@SuppressLint("ViewConstructor")
public class ErrorDialog extends RelativeLayout {
    private final Context context;
    private final View dialogButton;
    private final View maskTab;
    private final View maskMenu;

    public ErrorDialog(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_error, this, true);

        dialogButton = findViewById(R.id.error_dialog_button);
        StringUtils.setOnClick(findViewById(R.id.mask_main), null);
        this.maskTab = findViewById(R.id.mask_tab);
        // The tab and menu masks start hidden. showMenuMask and setTabMaskVisible turn them on
        // later, and in this class only the tab mask can be turned off again.
        maskTab.setVisibility(View.GONE);
        this.maskMenu = findViewById(R.id.mask_menu);
        maskMenu.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show(Callback callback) {
        StringUtils.setOnClick(dialogButton, (v) ->
                onConfirmClicked(callback, v));
        setVisibility(View.VISIBLE);
    }

    public void showMenuMask(){
        maskMenu.setVisibility(View.VISIBLE);
    }

    public void setTabMaskVisible(boolean visible) {
        this.maskTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onConfirmClicked(Callback cb, View view) {
        if (context instanceof BaseActivity)
            ((BaseActivity)context).refreshList();
        if (cb != null)
            cb.onConfirm();
        hide();
    }

    public interface Callback {
        void onConfirm();
    }
}
