/*
 * Provides a shared base for screens. onCreate installs a common root layout, and layouts passed
 * to setContentView(int) are inflated into it, so the loading view, popups, bottom-sliding
 * overlays and top-sliding masks all stack above the page as children of that same root. Popups
 * are built on first use and kept in fields, while overlays and masks are cached in sparse arrays
 * keyed by layout resource id and reused on later calls. Back presses pass through subclass hooks,
 * then close the loading view, the first visible overlay or mask, or a visible confirm, tip or
 * alert popup, before reaching the platform handler. Network helpers wrap ApiClient with retry
 * popups on code -404, photo upload progress kept in a shared JSON map, and version-update checks.
 */
package net.rentavel.comm.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import builder.UpdateInfo;
import builder.VersionBuilder;
import callback.VersionRequestListener;
import checker.VersionChecker;
import compat.CompatActivity;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.PrivacyDialog;
import app.dialog.ServiceDialog;
import app.dialog.ViewDialog;
import net.ApiClient;
import net.RequestParams;
import statusbar.StatusBarUtil;
import storage.StorageUtil;
import upload.FileUploader;
import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.PickerDialogs;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.comm.pulltorefresh.P2RListView;

import org.json.JSONObject;

/**
 * Subclasses must let super.onCreate run before calling setContentView, because rootLayout is
 * assigned there and setContentView inflates into it.
 */
public abstract class BaseActivity extends CompatActivity implements P2RListView.ListEventListener {
	/**
	 * Computed once when the class is initialized, not per activity.
	 */
	public static final int fiveDp = AndroidUtil.dpToPx(5.0F);

	/**
	 * Bound to the looper of the thread that constructs the activity; it carries the 300 ms
	 * delayed loading reveal and the delayed hiding of dismissed overlays and masks.
	 */
	protected final Handler handler = new Handler(Looper.myLooper());
	/**
	 * Overlay containers keyed by layout resource id; each holds a full-screen mask view followed
	 * by the inflated layout, and is reused on every later showOverlay with the same id.
	 */
	private final SparseArray<RelativeLayout> topLayouts = new SparseArray<>();
	/**
	 * The animated panel inside the container stored under the same key in topLayouts; both arrays
	 * are appended together.
	 */
	private final SparseArray<View> topViews = new SparseArray<>();
	private View loadingView;
	private P2RListView listView;
	private RelativeLayout rootLayout;
	/**
	 * Lets onResume skip the very first resume, so resumeAction fires only when the screen is
	 * resumed again.
	 */
	private boolean firstResume = true;
	private ResumeAction resumeAction;
	/**
	 * Set by showLoading and setDialogFlag, cleared by hideLoading and clearDialogFlag; read
	 * through isDialogShowing.
	 */
	private boolean dialogShowing = false;
	/**
	 * True from showLoading until hideLoading; the delayed reveal reads it, so a hide within 300
	 * ms keeps the loading view from ever appearing.
	 */
	private boolean loadingShowing = false;
	/**
	 * Applied to the error popup through setTabMaskVisible each time showErrorPopup runs, not only
	 * when the popup is created.
	 */
	private boolean darkMask = false;
	/**
	 * Static, so every activity shares it; it is refreshed from BaseApplication in each onCreate
	 * and compared with response codes in the version check and the upload result.
	 */
	public static int successCode;
	/**
	 * Built on the first downloadUpdate and reused afterwards, so the installed version passed on
	 * that first call is the one every later check compares against.
	 */
	private VersionRequestListener versionListener = null;
	/**
	 * Mask containers keyed by layout resource id, built and used only by showMask;
	 * dismissOverlaysAnimated looks at them only when no overlay is visible.
	 */
	private final SparseArray<RelativeLayout> maskLayouts = new SparseArray<>();
	private final SparseArray<View> maskViews = new SparseArray<>();
	private MessageDialog confirmPopup;
	private ErrorDialog errorPopup;
	private PrivacyDialog privacyPopup;
	private ViewDialog tipPopup;
	private ServiceDialog alertPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass method directly because this class's own setContentView inflates
		// into rootLayout, which does not exist yet at this point.
		super.setContentView(R.layout.activity_comm);
		// rootLayout becomes the parent of every popup, overlay, mask, picker and content layout
		// this class adds.
		rootLayout = findViewById(R.id.base_achor);
		BaseActivity.successCode = BaseApplication.getSuccCode(this);
	}

	/**
	 * Hook for subclasses; it is read only once, when the error popup is first built, and true
	 * makes that popup call showMenuMask.
	 */
	public boolean needsMask() {
		return false;
	}

	/**
	 * Final, so subclasses change back handling only through interceptBackPress, checked before
	 * anything closes, and interceptBack, checked after nothing built in was closed; the first
	 * step that returns true consumes the press.
	 */
	@Override
	public final void onBackPressed() {
		boolean intercepted = interceptBackPress();
		if (intercepted) {
			return;
		}
        intercepted = handleBackPress();
        if (intercepted) {
			return;
		}
        intercepted = interceptBack();
        if (intercepted) {
			return;
		}
		super.onBackPressed();
	}

    /**
     * Hides the confirm, tip, error and alert popups that exist; the privacy popup, overlays,
     * masks and loading view are left as they are.
     */
    public void dismissAllPopups() {
        if(this.confirmPopup != null) this.confirmPopup.hide();
        if(this.tipPopup != null) this.tipPopup.hide();
        if(this.errorPopup != null) this.errorPopup.hide();
        if(this.alertPopup != null) this.alertPopup.hide();
    }

    /**
     * Returning null means no update is offered. That happens on a wrong code, a missing version,
     * a version that is not newer, or an empty download url. Versions are compared number by
     * number, so 2.10 is newer than 2.9 and equal versions never offer an update.
     */
    private VersionRequestListener buildVersionChecker(String currentVersion) {
        return new VersionRequestListener() {
            @Override
            public UpdateInfo onRequestSuccess(VersionBuilder builder, String result) {
                // The reply is read as an object with code and a data object holding ver, url and
                // des; getInt on code is compared with the shared successCode.
                JSONObject json = JsonUtil.parseJsonObject(result);
                if (JsonUtil.getInt(json, "code") != BaseActivity.successCode) {
                    return null;
                }
                JSONObject data = JsonUtil.getJsonObject(json, "data");
                String version = JsonUtil.getString(data, "ver");
                if (version == null) {
                    return null;
                }
                // only offer versions newer than the installed one
                if (compareVersions(version, currentVersion) <= 0) {
                    return null;
                }
                String url = JsonUtil.getString(data, "url");
                if (StringUtils.isEmpty(url)) {
                    return null;
                }
                String description = JsonUtil.getString(data, "des");
                // An empty or missing des falls back to the same fixed text that is used as the
                // title.
                String content = StringUtils.isEmpty(description) ? "有新版本下载" : description;
                return UpdateInfo.create().setTitle("有新版本下载").setContent(content).setDownloadUrl(url);
            }

            // Failures are ignored, so a failed version request shows nothing to the user.
            @Override
            public void onRequestFailure(String message) {}
        };
    }

    /**
     * Splits both strings on runs of non-digits and compares the numeric parts left to right.
     * Example: "2.10" vs "2.9" gives parts 2,10 and 2,9; position 0 ties, then 10 > 9 returns 1.
     * "1.2" vs "1.2.0" returns 0 because the missing third part counts as 0. split drops trailing
     * empty parts but keeps a leading one, so a string starting with a non-digit gets 0 as its
     * first part. A digit run too long for a long makes parseLong throw NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // a missing or empty part counts as 0
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            int c = Long.compare(p, q);
            if (c != 0) return c;
        }
        return 0;
    }

	/**
	 * url is the endpoint asked for version data, and version is the installed version that the
	 * reply is compared against; the listener is built from it only once.
	 */
	public void downloadUpdate(String url, String version) {
        if(this.versionListener == null)
            this.versionListener = buildVersionChecker(version);

        // The cache directory File is concatenated as a string, so the download path is that
        // directory's path followed by the fixed subfolder; the external cache is used only when
        // StorageUtil reports external storage.
        VersionChecker.getInstance().requestVersion().setRequestUrl(url)
                .request(versionListener)
                .setDownloadApkPath((StorageUtil.hasExternalStorage() ? getExternalCacheDir() : getCacheDir()) + "/AllenVersionPath/")
                .setForceRedownload(false)
                .executeMission(this);
    }

    /**
     * Resolves the relative path through ApiClient and runs the same check as downloadUpdate.
     */
    public void checkVersion(String version) {
        this.downloadUpdate(ApiClient.resolveUrl("common/version"), version);
    }

    /**
     * The dialog is created and added to rootLayout once, then reused; phone is not shown but is
     * captured for onAlertResult, which places the call on a positive answer.
     */
    @SuppressLint("MissingPermission")
    public void showAlertPopup(String title, String welcome, String subTitle, String phone) {
        if(alertPopup == null) {
            alertPopup = new ServiceDialog(this);
            this.rootLayout.addView(this.alertPopup);
        }
        alertPopup.show(title, welcome, subTitle, (dialog, yes) -> onAlertResult(phone, dialog, yes));
    }

	/**
	 * Built once and kept in rootLayout; neither the back chain nor dismissAllPopups closes it.
	 */
	public void showPrivacyPopup(String hostName, PrivacyDialog.Callback callback) {
        if(privacyPopup == null)  {
            privacyPopup = new PrivacyDialog(this);
            this.rootLayout.addView(this.privacyPopup);
        }
		privacyPopup.show(hostName, callback);
	}

	public boolean isDialogShowing() {
		return dialogShowing;
	}

	/**
	 * Closes one thing per press, in priority order: the visible loading view, then one overlay or
	 * mask, then the confirm, tip and alert popups. The error and privacy popups are not checked
	 * here, so back passes through them.
	 */
	private boolean handleBackPress() {
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			hideLoading();
			return true;
		}
		if (dismissOverlays()) {
			return true;
		}
		if (confirmPopup != null && confirmPopup.getVisibility() == View.VISIBLE) {
            confirmPopup.hide();
            return true;
        }
        if (tipPopup != null && tipPopup.getVisibility() == View.VISIBLE) {
            tipPopup.hide();
            return true;
        }
        if (alertPopup != null && alertPopup.getVisibility() == View.VISIBLE) {
            alertPopup.hide();
            return true;
        }
		return false;
	}

    /**
     * Consulted only when nothing built in was closed; returning true stops the final platform
     * back handling.
     */
    public boolean interceptBack() {
        return false;
    }

    /**
     * Consulted before anything else, so returning true keeps even a visible loading view or
     * overlay open.
     */
    public boolean interceptBackPress() {
        return false;
    }

	/**
	 * refreshList reloads this list; until it is set, refreshList does nothing.
	 */
	public void setListView(P2RListView l) {
        this.listView = l;
	}

	/**
	 * Runs the action before the platform back handling and calls the superclass directly, so the
	 * intercept hooks and popup checks are skipped.
	 */
	private void runAndBack(NoArgAction action) {
		action.onAction();
		super.onBackPressed();
	}

	/**
	 * Both buttons end in the platform back handling: keep runs the action first, while discard
	 * goes back straight away.
	 */
	public void confirmKeep(NoArgAction action) {
		this.showConfirmDefault("是否保留此次编辑", "保留", () -> runAndBack(action), "不保留", this::superBack, true);
	}

	/**
	 * ACTION_CALL needs the call permission; when starting it throws, ACTION_DIAL is tried
	 * instead, which only opens the dialer with the number filled in. An exception from that
	 * second attempt is not caught.
	 */
	private void dialPhone(String phone) {
		try {
			this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
		} catch (Exception e) {
			this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}

	/**
	 * Cancel passes a null action, so it only closes the dialog.
	 */
	public void confirmLogout() {
		this.showConfirmDefault("确定要退出登录吗", "确定", this::logoutAction, "取消", null, true);
	}

	@SuppressLint("MissingPermission")
	public void confirmDial(String phone) {
		// The phone number itself is the dialog message; confirming goes through dialPhone.
		this.showConfirmDefault(phone, "拨打", () -> dialPhone(phone), "取消", null, true);
	}

	private void logoutAction() {
		ApiClient.logout(this);
	}

	/**
	 * A single MessageDialog, added to rootLayout on first use, serves every confirm call; the
	 * callback passes the result to onDialogResult, which picks ok or cancel.
	 */
	public void showConfirm(String message, String subTitle, String okTitle, NoArgAction ok, String cancelTitle, NoArgAction cancel, boolean dismissOnOutside) {
        if(this.confirmPopup == null)  {
            this.confirmPopup = new MessageDialog(this);
            this.rootLayout.addView(this.confirmPopup);
        }
        this.confirmPopup.show(
                message, subTitle, okTitle, cancelTitle, dismissOnOutside,
                (dialog, yes) -> onDialogResult(ok, cancel, dialog, yes));
	}

	/**
	 * Any exception yields null, as does a key that is absent from the intent.
	 */
	public String getIntentString(String key) {
		try {
			return getIntent().getStringExtra(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An absent key gives false.
	 */
	public boolean getIntentBoolean(String key) {
		return getIntentBooleanOr(key, false);
	}

	/**
	 * An absent key gives 0.
	 */
	public int getIntentInt(String key) {
		return getIntentIntOr(key, 0);
	}

	/**
	 * Any exception while reading falls back to defaultValue, the same value an absent key gives.
	 */
	public boolean getIntentBooleanOr(String key, boolean defaultValue) {
        try {
            return getIntent().getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
	}

	public int getIntentIntOr(String key, int defaultValue) {
        try {
            return getIntent().getIntExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
	}

	/**
	 * Reads the extra as a string, which may be null, and hands it to JsonUtil.parseJsonObject.
	 */
	public JSONObject getIntentJson(String key) {
		return JsonUtil.parseJsonObject(getIntentString(key));
	}

	public String getSessionToken() {
		return ApiClient.getToken(this);
    }

	/**
	 * Built once and added to rootLayout; each call passes a new title, content view and callback
	 * to the same dialog.
	 */
	public void showTip(String title, View content, ViewDialog.Callback action) {
        if(tipPopup == null)  {
            tipPopup = new ViewDialog(this);
            this.rootLayout.addView(this.tipPopup);
        }
        tipPopup.show(title, content, action);
	}

	/**
	 * param is the photo's shared record: path names the file to send, and precent, length, url
	 * and id are written back into it while uploading, with finished called so the grid can
	 * redraw. precent starts at 0%, and event is added only when element is non-empty.
	 */
	private void uploadPhoto(String element, JSONObject param, PickPhotoGridView.OnUploadFinishedListener finished) {
		List<String> files = new ArrayList<>();
		files.add(JsonUtil.getString(param, "path"));
		JsonUtil.putString(param, "precent", "0%");
		RequestParams params = new RequestParams();
		params.putList("file", files);
        if (!StringUtils.isEmpty(element)) {
            params.putString("event", element);
        }

		this.requestWithUpload("common/upload", params,
				(code, msg, data) -> onUploadResult(param, finished, code, msg, data),
				new FileUploader.ProgressListener() {
			@Override
			public void onProgress(long length, long uploaded) {
				long total = JsonUtil.getLong(param, "length");
				// Computed in long so large files do not overflow int. Example: length 2,000,000
				// and uploaded 500,000 give 50,000,000 / 2,000,000 = 25; a total of 0 or less
				// shows 0% instead of dividing by zero.
				int percent = total > 0 ? (int) (uploaded * 100 / total) : 0;

				JsonUtil.putString(param, "precent", percent + "%");
				// url is cleared on every progress tick, so only onUploadResult sets the final
				// url.
				JsonUtil.putString(param, "url", null);
				if(finished != null) {
					// finished is posted with runOnUiThread so the grid update runs on the UI
					// thread.
					runOnUiThread(finished::onFinished);
				}
			}

			@Override
			public void onTotalLength(long length) {
				JsonUtil.putLong(param, "length", length);
			}
		});
	}

	/**
	 * Success needs the success code, non-null data, and either a positive id or a non-empty url.
	 * On failure precent holds the retry text and url is null; on success id and url are stored
	 * and precent is cleared. Example: success code with data id 0 and empty url still counts as a
	 * failure.
	 */
	private void onUploadResult(JSONObject param, PickPhotoGridView.OnUploadFinishedListener finished, int code, String message, JSONObject data) {
		int id;
		String url;
		if (code == successCode && data != null) {
			id = JsonUtil.getInt(data, "id");
			url = JsonUtil.getString(data, "url");
		} else {
			id = 0;
			url = null;
		}
		if (id <= 0 && StringUtils.isEmpty(url)) {
			JsonUtil.putString(param, "precent", "上传失败\n点击重载");
			JsonUtil.putString(param, "url", null);
		} else {
			JsonUtil.putLong(param, "id", id);
			JsonUtil.putString(param, "url", url);
			JsonUtil.putString(param, "precent", null);
		}
        if(finished != null) {
            runOnUiThread(() -> finished.onFinished());
        }
    }

	/**
	 * Sent without a callback through requestSimple, so the result of the delete is not checked.
	 */
	private void deleteFile(String element, long id) {
		RequestParams params = new RequestParams();
		params.putLong("id", id);
		params.putString("event", element);
		this.requestSimple("common/delfile", params);
	}

	/**
	 * Goes straight to the platform back handling, bypassing the intercept hooks and popup checks.
	 */
	private void superBack() {
		super.onBackPressed();
	}

	/**
	 * The picker is built against rootLayout and returned as a plain Object.
	 */
	public Object createAddressPicker(PickerDialogs.OnAddressSelectedListener listener, String province, String city, String region) {
		return PickerDialogs.createAddressPicker(this, listener, this.rootLayout, province, city, region);
	}

	public Object createDatePicker(PickerDialogs.OnDateSelectedListener listener, long selected) {
		return PickerDialogs.createDatePicker(this, listener, this.rootLayout, selected);
	}

	/**
	 * attachToRoot is false, so parent only supplies layout params and the caller must add the
	 * returned view itself.
	 */
	public View inflateLayout(ViewGroup parent, int layout) {
		return getLayoutInflater().inflate(layout, parent, false);
    }

	/**
	 * parent is cleared even when binder is null, so a null binder leaves it empty; with a binder,
	 * items must not be null. Each item gets its own freshly inflated view, bound before it is
	 * added.
	 */
	public void fillLayout(LinearLayout parent, int layout, List<JSONObject> items, ItemBinder binder) {
        if(parent == null) return;
        parent.removeAllViews();

        if(binder == null) return;

        for(JSONObject item : items) {
            View itemView = inflateLayout(parent, layout);
            binder.bind(itemView, item);
            parent.addView(itemView);
        }
	}

	@FunctionalInterface
	public interface ResumeAction {
        void onResumeAgain();
	}

	@FunctionalInterface
	public interface ItemBinder {
		void bind(View view, JSONObject item);
	}

	/**
	 * resumeAction fires from the second resume on; while it is null, firstResume stays true, so
	 * the first resume after it is set is the one that gets skipped.
	 */
	@Override
	protected void onResume() {
        if(this.resumeAction != null) {
            if (this.firstResume) {
                this.firstResume = false;
            } else {
                this.resumeAction.onResumeAgain();
            }
        }
		super.onResume();
	}

	@FunctionalInterface
	public interface NoArgAction {
		void onAction();
	}

	/**
	 * Posts with a null callback, so the response is not handled.
	 */
	public void requestSimple(String url, RequestParams params) {
        ApiClient.postJson(this, url, params, null);
	}

	public void setDialogFlag() {
		dialogShowing = true;
	}

	public void clearDialogFlag() { dialogShowing = false; }

	/**
	 * Starts a new thread for each call, with no pool and no way to cancel it.
	 */
	public void runAsync(Runnable task) {
		new Thread(task).start();
	}

	/**
	 * The dialog flag is set on every call, but the loading view is set up only once until
	 * hideLoading. The layout is inflated into rootLayout only once and shown after 300 ms, so
	 * work that finishes sooner never shows it. loadingShowing is set even when inflating throws.
	 */
	@Override
	public void showLoading() {
		this.setDialogFlag();
		if(loadingShowing) return;
		try {
			if(this.loadingView == null) {
				this.getLayoutInflater().inflate(R.layout.dialog_loading, rootLayout, true);
				this.loadingView = this.findViewById(R.id.dialog_loading);
				// Tapping the loading view hides it, just as back does.
				this.bindClick(this.loadingView, this::onLoadingClick);
			}
			this.handler.postDelayed(this::showLoadingView, 300);
		} catch (Exception ignored) {}
		loadingShowing = true;
	}

	private void onLoadingClick(View v) {
        hideLoading();
    }

	/**
	 * Checks loadingShowing again, because hideLoading may have run during the 300 ms delay.
	 */
	private void showLoadingView() {
        try {
            if(this.loadingShowing) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {}

	}

	@Override
	public void hideLoading() {
		this.clearDialogFlag();
		try {
			if(this.loadingView != null) this.loadingView.setVisibility(View.GONE);
		} catch (Exception ignored) {}
		loadingShowing = false;
	}

	@Override
	public void setContentView(int layoutResID) {
		this.getLayoutInflater().inflate(layoutResID, rootLayout, true);
		this.setupImmersive();
	}

	/**
	 * Runs after each setContentView(int); it stops when StatusBarUtil reports no support.
	 */
	private void setupImmersive() {
        if(!StatusBarUtil.isSupported())
            return;
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);

        // fall back to a translucent dark status bar when dark icons are not available
        if(!StatusBarUtil.setStatusBarDarkTheme(this, true))
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
	}

	/**
	 * Goes through showMaskClick, which also ends in showOverlay with a light mask appended last
	 * in rootLayout.
	 */
	public void showOverlayClick(int layoutResId, int viewResId, ViewAction callback, View.OnClickListener maskListener) {
        showMaskClick(layoutResId, viewResId, callback, -1, maskListener);
	}

	/**
	 * A tap on the mask dismisses the first visible overlay or mask through onBackClick.
	 */
	public void showOverlayBack(int layoutResId, int viewResId, ViewAction callback, int index, boolean dark) {
        showOverlay(layoutResId, viewResId, callback, index, this::onBackClick, dark);
	}

    /**
     * Index -1 appends the container last in rootLayout.
     */
    public void showOverlayAnim(int layoutResId, int viewResId, ViewAction callback, boolean dark) {
        showOverlayBack(layoutResId, viewResId, callback, -1, dark);
    }

	private void onBackClick(View v) {
        dismissOverlays();
    }

	/**
	 * Hides any visible overlay first, so one shows at a time, and hides the keyboard. On first
	 * use of a layout id it builds a full-screen container holding a colored mask and the inflated
	 * layout. callback, the dark color, the mask listener and index are applied only then; later
	 * calls with the same id reuse all of them.
	 */
	public void showOverlay(int layoutResId, int viewResId, ViewAction callback, int index, View.OnClickListener maskListener, boolean dark) {
		for (int i = 0; i < topLayouts.size(); i++) {
			int key = topLayouts.keyAt(i);
			RelativeLayout layout = topLayouts.get(key);
            if(layout != null && layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
		}
		AndroidUtil.hideKeyboard(this);

		RelativeLayout layout = topLayouts.get(layoutResId);
		View view = topViews.get(layoutResId);
        boolean createNow = layout == null || view == null;

        if(createNow) {
            layout = new RelativeLayout(this);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View mask = new View(this);
            mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mask.setBackgroundColor(getResources().getColor(dark ? R.color.dark_mask : R.color.mask));
            bindClick(mask, maskListener);
            layout.addView(mask);

            // viewResId must exist in the inflated layout, otherwise view is null and
            // setVisibility throws.
            getLayoutInflater().inflate(layoutResId, layout, true);
            view = layout.findViewById(viewResId);
            view.setVisibility(View.GONE);
            bindClick(view, null);

            if(callback != null) {
                callback.onView(view);
            }

            topViews.append(layoutResId, view);
            topLayouts.append(layoutResId, layout);

            // -1 appends the container last in rootLayout; any other value inserts it at that
            // child position.
            if(index == -1) {
                rootLayout.addView(layout);
            } else {
                rootLayout.addView(layout, index);
            }
        }

		// The panel slides up from one panel height below, and the container becomes visible in
		// the same step.
		slideInFromBottom(view);
        layout.setVisibility(View.VISIBLE);
	}

	@FunctionalInterface
	public interface ViewAction {
        void onView(View view);
    }


	/**
	 * Takes effect the next time showErrorPopup runs.
	 */
	public void setDarkMask(boolean dark) {
		darkMask = dark;
	}

	/**
	 * needsMask is read only when the popup is first built, while darkMask is applied on every
	 * call.
	 */
	public void showErrorPopup(ErrorDialog.Callback call) {
        if(this.errorPopup == null)  {
            this.errorPopup = new ErrorDialog(this);
            if(needsMask())
                this.errorPopup.showMenuMask();
            this.rootLayout.addView(this.errorPopup);
        }
		this.errorPopup.setTabMaskVisible(darkMask);
		this.errorPopup.show(call);
	}

	/**
	 * Passes false to setStatusBarDarkTheme; setDarkStatusIcons passes true, as setupImmersive
	 * does.
	 */
	public void setLightStatusIcons() {
        if(!StatusBarUtil.isSupported())
            return;
        StatusBarUtil.setStatusBarDarkTheme(this, false);
	}

	public void setDarkStatusIcons() {
        if(!StatusBarUtil.isSupported())
            return;
        StatusBarUtil.setStatusBarDarkTheme(this, true);
	}

	@FunctionalInterface
	public interface IntAction {
		void onIndex(int i);
	}

    /**
     * Each slide helper runs a 300 ms TranslateAnimation measured in the view's own size, then
     * sets the final visibility at once rather than when the animation ends. The two steps are
     * wrapped separately, so a failed animation still changes visibility.
     */
    private void slideInFromTop(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,-1,
                    Animation.RELATIVE_TO_SELF, 0);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * Moves the view from its place to one view height above.
     */
    private void slideOutUp(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,-1);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    /**
     * Moves the view from one view height below into its place.
     */
    private void slideInFromBottom(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,1,
                    Animation.RELATIVE_TO_SELF, 0);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * Moves the view from its place to one view height below.
     */
    private void slideOutDown(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF, 1);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    /**
     * Used by the delayed mask hide; it hides the whole container, mask included.
     */
    private static void hideMask(RelativeLayout layout) {
        layout.setVisibility(View.GONE);
    }

    private static void hideOverlay(RelativeLayout layout) {
        layout.setVisibility(View.GONE);
    }

	/**
	 * Dismisses with animation, so a container stays visible for up to 300 ms after its panel is
	 * hidden.
	 */
	public boolean dismissOverlays() {
        return dismissOverlaysAnimated(true);
    }

	/**
	 * Closes at most one: the first visible overlay, otherwise the first visible mask. SparseArray
	 * iterates keys in ascending order, so the lowest layout id wins, not the latest shown. A
	 * visible container without a cached view is hidden and the search goes on. The delayed hide
	 * checks that the panel is still hidden, so an overlay reopened within 300 ms keeps its
	 * container.
	 */
	public boolean dismissOverlaysAnimated(boolean animated) {
        for (int i = 0; i < topLayouts.size(); i++) {
            int key = topLayouts.keyAt(i);
            RelativeLayout layout = topLayouts.get(key);
            if(layout != null && layout.getVisibility() == View.VISIBLE) {
                View view = topViews.get(key);
                if(view != null) {
                    if (animated) {
                        slideOutDown(view);
                        handler.postDelayed(() -> { if (view.getVisibility() != View.VISIBLE) hideOverlay(layout); }, 300);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    return true;
                }
                layout.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < maskLayouts.size(); i++) {
            int key = maskLayouts.keyAt(i);
            RelativeLayout layout = maskLayouts.get(key);
            if(layout != null && layout.getVisibility() == View.VISIBLE) {
                View view = maskViews.get(key);
                if(view != null) {
                    if (animated) {
                        slideOutUp(view);
                        handler.postDelayed(() -> { if (view.getVisibility() != View.VISIBLE) hideMask(layout); }, 300);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    return true;
                }
                layout.setVisibility(View.GONE);
            }
        }

        return false;
    }

	/**
	 * Delegates to showOverlay, not showMask, with a light mask, so the panel slides in from the
	 * bottom.
	 */
	public void showMaskClick(int layoutResId, int viewResId, ViewAction callback, int index, View.OnClickListener maskListener) {
        showOverlay(layoutResId, viewResId, callback, index, maskListener, false);
	}

    /**
     * A tap on the mask dismisses through onNavClick.
     */
    public void showMaskWithBack(int layoutResId, int viewResId, ViewAction callback, int index) {
        showMaskClick(layoutResId, viewResId, callback, index, this::onNavClick);
    }

    public void showMaskDefault(int layoutResId, int viewResId, ViewAction callback) {
        showMaskWithBack(layoutResId, viewResId, callback, -1);
    }

    /**
     * Works like showOverlay but uses the mask cache, and the panel slides down from above. It
     * hides only visible masks, not overlays; dismissOverlaysAnimated closes masks only after
     * finding no visible overlay.
     */
    public void showMask(int layoutResId, int viewResId, ViewAction callback, int index, View.OnClickListener maskListener, boolean dark) {
        for (int i = 0; i < maskLayouts.size(); i++) {
            int key = maskLayouts.keyAt(i);
            RelativeLayout layout = maskLayouts.get(key);
            if(layout != null && layout.getVisibility() == View.VISIBLE) {
                layout.setVisibility(View.GONE);
            }
        }
        AndroidUtil.hideKeyboard(this);

        RelativeLayout layout = maskLayouts.get(layoutResId);
        View view = maskViews.get(layoutResId);
        boolean createNow = layout == null || view == null;

        if(createNow) {
            layout = new RelativeLayout(this);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View mask = new View(this);
            mask.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mask.setBackgroundColor(getResources().getColor(dark ? R.color.dark_mask : R.color.mask));
            bindClick(mask, maskListener);
            layout.addView(mask);

            getLayoutInflater().inflate(layoutResId, layout, true);
            view = layout.findViewById(viewResId);
            view.setVisibility(View.GONE);
            bindClick(view, null);

            if(callback != null) {
                callback.onView(view);
            }

            maskViews.append(layoutResId, view);
            maskLayouts.append(layoutResId, layout);

            if(index == -1) {
                rootLayout.addView(layout);
            } else {
                rootLayout.addView(layout, index);
            }
        }

        slideInFromTop(view);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view one width to the right over 300 ms and marks it gone at once.
     */
    public void hideViewRight(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,1,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF, 0);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    /**
     * Slides the view in from one width to the right and marks it visible at once.
     */
    public void showViewRight(View view) {
        try {
            Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF,0,
                    Animation.RELATIVE_TO_SELF, 0);
            a.setDuration(300);
            view.startAnimation(a);
        } catch (Exception ignored) {}
        try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * Needs setListView first; otherwise nothing happens.
     */
    public void refreshList() {
        if(this.listView != null)
            this.listView.reload();
    }

    public void bindClick(View view, View.OnClickListener l) {
        StringUtils.setOnClick(view, l);
    }

    private void onNavClick(View v) {
        this.dismissOverlays();
    }

    /**
     * element is sent as the event parameter of each delete request.
     */
    public PickPhotoGridView.DeleteListener deleteFileListener(String element) {
        return (id) -> deleteFile(element, id);
    }

    /**
     * element becomes the event parameter of each upload that the grid starts through this
     * handler.
     */
    public PickPhotoGridView.UploadHandler uploadListener(String element) {
        return (param, finished) -> uploadPhoto(element, param, finished);
    }

	/**
	 * Passes no reason, so an empty message shows no toast.
	 */
	public void showToast(String message) {
        showErrorToast(message, null);
    }

	/**
	 * message takes precedence over reason, and reason shows only when message is empty. The padded
	 * network-error message is dropped here and is shown only through showNetworkErrorToast.
	 */
	public void showErrorToast(String message, String reason) {
        if(!StringUtils.isEmpty(message)) {
            if("　　网络异常　　".equals(message))
                return;
            AndroidUtil.showToast(this, message);
        } else if(!StringUtils.isEmpty(reason)) {
            AndroidUtil.showToast(this, reason);
        }
    }

    /**
     * Only this method lets the padded message through; any other message goes through
     * showErrorToast.
     */
    public void showNetworkErrorToast(String msg, String other) {
        if("　　网络异常　　".equals(msg))
            AndroidUtil.showToast(this, msg.trim());
        else
            showErrorToast(msg, other);
    }

    /**
     * Uses the same call-then-dial fallback as dialPhone and returns false for both answers.
     */
    private boolean onAlertResult(String phone, ServiceDialog dialog, boolean yes) {
        if (yes) {
            try {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
            } catch (Exception e) {
                this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        }
        return false;
    }

    /**
     * Opens this app's details screen in system settings; the result comes back to
     * onActivityResult with requestCode.
     */
    public void openAppSettings(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));

        startActivityForResult(intent, requestCode);
    }

    /**
     * A null action for the chosen button is skipped, so that choice only closes the dialog.
     */
    private static boolean onDialogResult(NoArgAction ok, NoArgAction cancel, MessageDialog dialog, boolean yes) {
        if(yes) {
            if(ok != null) ok.onAction();
        } else {
            if(cancel != null) cancel.onAction();
        }
        return false;
    }

    /**
     * Sends the request through the retrying wrapper again, so another -404 shows the error popup
     * again.
     */
    private void retryStringListRequest(String url, RequestParams params, ApiClient.StringListCallback callback) {
        requestStringListWithRetry(url, params, callback);
    }

    /**
     * The caller's callback always runs first, even for -404, and the popup is offered only
     * afterwards.
     */
    private void onStringListRetryResult(ApiClient.StringListCallback callback, String url, RequestParams params, int code, String message, List list) {
        callback.onStringList(code, message, list);
        // -404 offers the user a retry of the same request
        if(code == -404)
            showErrorPopup(() -> retryStringListRequest(url, params, callback));
    }

    /**
     * Sends the request through the retrying wrapper again, so another -404 shows the error popup
     * again.
     */
    private void retryJsonObjectRequest(String url, RequestParams params, ApiClient.JsonObjectCallback callback) {
        requestJsonWithRetry(url, params, callback);
    }

    /**
     * The callback runs first; on -404 the error popup then offers to resend the same url and
     * params.
     */
    private void onJsonObjectRetryResult(ApiClient.JsonObjectCallback callback, String url, RequestParams params, int code, String message, JSONObject json) {
        callback.onJsonObject(code, message, json);
        if(code == -404)
            showErrorPopup(() -> retryJsonObjectRequest(url, params, callback));
    }

    /**
     * Sends the request through the retrying wrapper again, so another -404 shows the error popup
     * again.
     */
    private void retryJsonListRequest(String url, RequestParams params, ApiClient.JsonListCallback callback) {
        requestJsonListWithRetry(url, params, callback);
    }

    /**
     * The callback runs first; on -404 the error popup then offers to resend the same url and
     * params.
     */
    private void onJsonListRetryResult(ApiClient.JsonListCallback callback, String url, RequestParams params, int code, String message, List list) {
        callback.onJsonList(code, message, list);
        if(code == -404)
            showErrorPopup(() -> retryJsonListRequest(url, params, callback));
    }

    public void requestJsonList(String url, RequestParams params, ApiClient.JsonListCallback callback) {
        ApiClient.postJson(this, url, params, callback);
    }

    public void requestWithCallback(String url, RequestParams params, ApiClient.ErrorCallback callback) {
        ApiClient.postJson(this, url, params, callback);
    }

    /**
     * Sends params as a form post and reports progress to the listener, unlike the JSON posts
     * around it.
     */
    public void requestWithUpload(String url, RequestParams params, ApiClient.JsonObjectCallback callback, FileUploader.ProgressListener progress) {
        ApiClient.postFormWithProgress(this, url, params, callback, progress);
    }

    public void requestJson(String url, RequestParams params, ApiClient.JsonObjectCallback callback) {
        ApiClient.postJson(this, url, params, callback);
    }

    public void requestStringListWithRetry(String url, RequestParams params, ApiClient.StringListCallback callback) {
        // The cast picks which callback type postJson receives; the wrapper keeps url, params and
        // callback for a retry.
        ApiClient.postJson(this, url, params, (ApiClient.StringListCallback) (code, message, list) -> onStringListRetryResult(callback, url, params, code, message, list));
    }

    public void requestJsonWithRetry(String url, RequestParams params, ApiClient.JsonObjectCallback callback) {
        ApiClient.postJson(this, url, params, (ApiClient.JsonObjectCallback) (code, message, json) -> onJsonObjectRetryResult(callback, url, params, code, message, json));
    }

    public void requestJsonListWithRetry(String url, RequestParams params, ApiClient.JsonListCallback callback) {
        ApiClient.postJson(this, url, params, (ApiClient.JsonListCallback) (code, message, list) -> onJsonListRetryResult(callback, url, params, code, message, list));
    }

    /**
     * Same as showConfirm with no subtitle.
     */
    public void showConfirmDefault(String content, String confirm, NoArgAction yes, String cancel, NoArgAction no, boolean dismissOnOutside) {
        showConfirm(content, null, confirm, yes, cancel, no, dismissOnOutside);
    }

    /**
     * Passes no empty tip, so an empty field is named by its hint or tag.
     */
    public boolean validateInput(RequestParams params, String paramKey, int viewId) {
        return validateEditText(params, paramKey, viewId, null);
    }

    /**
     * Trimmed non-empty text is stored under paramKey and true is returned. Otherwise params is
     * left unchanged, a toast is shown, focus moves to the input and false is returned. Toast
     * priority is emptyTip, then hint, then tag, then a generic prompt. viewId must name an
     * EditText in this activity.
     */
    public boolean validateEditText(RequestParams params, String paramKey, int viewId, String emptyTip) {
        EditText input = this.findViewById(viewId);
        String value = input.getText().toString().trim();
        if (!StringUtils.isEmpty(value)) {
            params.putString(paramKey, value);
            return true;
        }

        if(StringUtils.isEmpty(emptyTip)) {
            // prompt with the hint, then the tag, as the field's name
            CharSequence hintSequence = input.getHint();
            String hint = hintSequence == null ? null : hintSequence.toString();
            String tag;
            if (StringUtils.isEmpty(hint)) {
                Object tagObj = input.getTag();
                tag = tagObj == null ? null : String.valueOf(tagObj);

                if (StringUtils.isEmpty(tag))   showToast("请输入必填信息");
                else    showToast("请输入" + tag);
            } else   showToast("请输入" + hint);
        } else {
            showToast(emptyTip);
        }
        input.requestFocus();

        return false;
    }
}
