/*
 * A Fragment base that forwards UI and network work to its host activity. Most helpers act only
 * when the host is a BaseActivity; otherwise they silently do nothing, which also covers a
 * detached fragment whose getActivity() is null. bindClickListener is the exception and falls back
 * to StringUtils. Image loading goes straight to ImageHelper with the fragment's context.
 * onCreateView refreshes the shared static successCode from the application before inflating
 * getLayoutId().
 */
package net.rentavel.comm.base;

import app.util.AndroidUtil;
import app.util.ImageHelper;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ErrorDialog;

import net.ApiClient;
import net.RequestParams;

import java.util.List;

import net.rentavel.comm.pulltorefresh.P2RListView;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
    /**
     * Static, so it is shared by every fragment. It stays 0 until some fragment has created its
     * view.
     */
    public static int successCode;
    /**
     * Holds whatever BaseActivity.fiveDp contains when this class is initialised; it is not
     * re-read later.
     */
    public static final int CORNER_RADIUS = BaseActivity.fiveDp;
    /**
     * Per instance, consumed by isFirstTime.
     */
    private boolean firstLoad = true;

    protected abstract int getLayoutId();

    //----------------------界面操作---------------------

    /**
     * 绑定点击事件
     */
    public void bindClickListener(View view, View.OnClickListener listener) {
        // A host that is not a BaseActivity still gets a working click listener through
        // StringUtils instead of BaseActivity.bindClick.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.bindClick(view, listener);
        } else
            StringUtils.setOnClick(view, listener);
    }

    //----------------------界面控制----------------

    public void confirmDial(String phone) {
        // The dial confirmation is skipped entirely when the host is not a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.confirmDial(phone);
        }
    }


    /* json列表数据渲染*/
    public void renderItems(LinearLayout itemsLayout, int itemLayoutId, List<JSONObject> items, BaseActivity.ItemBinder itemBinder) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.fillLayout(itemsLayout, itemLayoutId, items, itemBinder);
        }
    }


    // --------------------multiState状态操作--------------------------

    public void showLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.showLoading();
        }
    }


    public void hideLoading() {

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.hideLoading();
        }
    }

    public boolean isFirstTime() {
        // Returns true exactly once per fragment instance: the first call gives true and every
        // later call gives false.
        if (!firstLoad)
            return false;

        firstLoad = false;
        return true;
    }

    public void requestJsonListWithRetry(String tag, RequestParams params, ApiClient.JsonListCallback callback) {
        FragmentActivity activity = getActivity();
        // When the host is not a BaseActivity, no request is made and the callback never runs, so
        // callers waiting on it get no result.
        if (!(activity instanceof BaseActivity))
            return;

        BaseActivity baseAct = (BaseActivity) activity;
        baseAct.requestJsonListWithRetry(tag, params, callback);
    }

    public void requestJson(String tag, RequestParams params, ApiClient.JsonObjectCallback callback) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseActivity))
            return;

        BaseActivity baseAct = (BaseActivity) activity;
        baseAct.requestJson(tag, params, callback);
    }

    public void requestJsonWithRetry(String tag, RequestParams params, ApiClient.JsonObjectCallback callback) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseActivity))
            return;

        BaseActivity baseAct = (BaseActivity) activity;
        baseAct.requestJsonWithRetry(tag, params, callback);
    }

    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void setListView(P2RListView listView) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.setListView(listView);
        }
    }


//---------------图片加载---------------------------

    public void loadImage(ImageView imageView, String imageUrl) {
        // Unlike the host-forwarding helpers, image loads run whatever the activity type is.
        ImageHelper.loadImage(getContext(), imageView, imageUrl);
    }

    public void loadPlaceholder(ImageView imageView, String imageUrl) {
        ImageHelper.loadPlaceholder(getContext(), imageView, imageUrl);
    }

    public void loadImageWithPlaceholder(ImageView imageView, String imageUrl, int radius) {
        // Loads through the rounded-corner helper with the given radius in pixels as ImageHelper
        // interprets it, not through loadPlaceholder.
        ImageHelper.loadRoundUrl(getContext(), imageView, imageUrl, radius);
    }


    public void setDarkStatusIcons() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.setDarkStatusIcons();
        }
    }

    public void setLightStatusIcons() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.setLightStatusIcons();
        }
    }

    public void showDialog(String title, String confirmText, BaseActivity.NoArgAction onConfirm, String cancelText, BaseActivity.NoArgAction onCancel, boolean dismissOnOutside) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            // Forwards to the host's default confirm dialog; dismissOnOutside controls whether
            // touching outside closes it.
            baseAct.showConfirmDefault(title, confirmText, onConfirm, cancelText, onCancel, dismissOnOutside);
        }
    }

    public void showPopup(ErrorDialog.Callback callback) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            baseAct.showErrorPopup(callback);
        }
    }

    public void dismissPopup() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) activity;
            // Dismisses every popup the host tracks, not only one opened by this fragment.
            baseAct.dismissAllPopups();
        }
    }

    public void showErrorToast(String message, String defaultMsg) {
        // A non-empty message always takes priority over defaultMsg.
        if (!StringUtils.isEmpty(message)) {

            // The network-error text padded with ideographic spaces is suppressed outright; it
            // does not fall back to defaultMsg.
            if ("\u3000\u3000网络异常\u3000\u3000".equals(message))//网络异常不提示

                return;

            AndroidUtil.showToast(getContext(), message);

        }
        else {
            // For example, an empty message with defaultMsg "数据异常" shows "数据异常", and if both are
            // empty nothing is shown.
            if (!StringUtils.isEmpty(defaultMsg))
                AndroidUtil.showToast(getContext(), defaultMsg);
        }
    }

    // -----------------------------参与系统生命周期方法 -------------------------
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every view creation before any request can be sent. All fragments read it
        // from the same application, so the shared value stays consistent.
        successCode = BaseApplication.getSuccCode(getContext());

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
