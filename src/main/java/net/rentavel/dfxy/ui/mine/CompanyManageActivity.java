/*
 * Shows a company's profile, license image and sub-accounts, all taken from the
 * userdf/companymanage response, and lets the user edit the profile and add or delete
 * sub-accounts. onCreate loads the response once, and showCompanyManageInfo draws it and binds the
 * buttons. Later changes re-request the same endpoint but redraw only the affected part.
 * refreshCompanyManageInfo runs after the edit screen returns RESULT_OK, and reloadSubAccounts
 * runs after an add or delete. Adding happens in an overlay dialog that validates the mobile
 * number before the request.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.AndroidUtil;
import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.AppConfig;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

/**
 * 企业管理界面，展示企业信息和子账号信息，支持编辑企业信息、添加和删除子账号。
 */
public class CompanyManageActivity extends BaseActivity {

	/**
	 * The "sampleUrl" intent extra, forwarded unchanged to the edit screen.
	 */
	private String sampleUrl;

	private void showAddDialog() {
		showOverlayClick(R.layout.dialog_addsubaccount, R.id.panel, this::setupAddDialog, null);
	}

	/**
	 * Runs after a successful edit: it redraws the company section and rebinds the edit button,
	 * and leaves the sub-account list as it was drawn.
	 */
	private void refreshCompanyManageInfo() {
		showLoading();
		requestJson("userdf/companymanage", new RequestParams(), (code, message, json) -> {
			hideLoading();
			if (code == BaseActivity.successCode) {
				showCompanyInfo(json);
				// the edit screen starts from the saved data, not the first-loaded copy
				bindClick(findViewById(R.id.editCompany), view -> onEditCompanyClick(json, view));
			} else {
				showErrorToast(message, "刷新企业信息失败");
			}
		});
	}

	private void showCompanyInfo(JSONObject json) {
		((TextView) findViewById(R.id.title)).setText(JsonUtil.getString(json, "title"));
		JSONObject companyInfo = JsonUtil.getJsonObject(json, "companyInfo");
		// 公司名称
		((TextView) findViewById(R.id.company)).setText(JsonUtil.getString(companyInfo, "company"));
		// 统一社会信用代码
		((TextView) findViewById(R.id.creditsno)).setText(JsonUtil.getString(companyInfo, "creditsno"));
		// 注册地址
		((TextView) findViewById(R.id.regaddr)).setText(JsonUtil.getString(companyInfo, "regaddr"));
		// 注册电话
		((TextView) findViewById(R.id.regtel)).setText(JsonUtil.getString(companyInfo, "regtel"));
		// 开户银行
		((TextView) findViewById(R.id.bankname)).setText(JsonUtil.getString(companyInfo, "bankname"));
		// 银行卡号
		((TextView) findViewById(R.id.bankcard)).setText(JsonUtil.getString(companyInfo, "bankcard"));
		// 公司证明图片
		ImageView licenseImageView = findViewById(R.id.licenseImage);
		// The stored license_pic value is appended to the app base URL, and that full URL is both
		// loaded into the image and handed to the preview.
		String picture = AppConfig.getBaseUrl() + JsonUtil.getString(companyInfo, "license_pic");
		ImageHelper.loadImage(this, licenseImageView, picture);
		List<String> pictures = new ArrayList<>();
		pictures.add(picture);
		// 查看图片
		bindClick(licenseImageView, view -> openLicensePreview(pictures, view));
	}

	/**
	 * Same endpoint as onCreate, but only the subAccount list is redrawn.
	 */
	private void reloadSubAccounts() {
		showLoading();
		requestJson("userdf/companymanage", new RequestParams(), (code, message, json) -> {
			hideLoading();
			if (code == BaseActivity.successCode) {
				List<JSONObject> subAccounts = JsonUtil.getObjectList(json, "subAccount");
				showSubAccounts(subAccounts);
			} else {
				showErrorToast(message, "刷新子账号失败");
			}
		});
	}

	private void showSubAccounts(List<JSONObject> subAccounts) {
		View contentView = findViewById(R.id.subAccounts);
		// A missing or empty list hides the container and shows the noSubAccount view. This also
		// runs after the last account is deleted, which switches the screen to its empty state.
		if (subAccounts == null || subAccounts.isEmpty()) {
			contentView.setVisibility(View.GONE);
			findViewById(R.id.noSubAccount).setVisibility(View.VISIBLE);
			return;
		}
		LinearLayout subAccountsLayout = findViewById(R.id.subAccounts);
		fillLayout(subAccountsLayout, R.layout.item_company_subaccount, subAccounts, (v, json) -> {
			String mobile = JsonUtil.getString(json, "mobile");
			TextView mobileTextView = v.findViewById(R.id.mobile);
			mobileTextView.setText(mobile);
			// Each row captures its own mobile for the confirm text and its own entry for the id
			// to delete.
			bindClick(v.findViewById(R.id.delete), view -> onDeleteClick(mobile, json, view));
		});
		contentView.setVisibility(View.VISIBLE);
		findViewById(R.id.noSubAccount).setVisibility(View.GONE);
	}

	private void showCompanyManageInfo(JSONObject data) {
		// 编辑
		bindClick(findViewById(R.id.editCompany), view -> onEditCompanyClick(data, view));
		// 显示公司信息
		showCompanyInfo(data);
		// 子账号
		// 添加按钮
		bindClick(findViewById(R.id.plus), view -> onAddAccountClick(view));
		List<JSONObject> subAccounts = JsonUtil.getObjectList(data, "subAccount");
		showSubAccounts(subAccounts);
		// The warn button opens whatever ruleUrl the response carries.
		String ruleUrl = JsonUtil.getString(data, "ruleUrl");
		bindClick(findViewById(R.id.warn), view -> openSubAccountRules(ruleUrl, view));
	}

	private void deleteSubAccount(int id) {
		RequestParams requestParams = new RequestParams();
		requestParams.putInt("id", id);
		// No loading indicator covers this request; on success the list is fetched again rather
		// than edited in place.
		requestJson("userdf/delsubaccount", requestParams, (code, message, json) -> {
			if (code == BaseActivity.successCode) {
				reloadSubAccounts();
			} else {
				showErrorToast(message, "删除子账号失败");
			}
		});
	}

	private void setupAddDialog(View view) {
		TextView titleView = view.findViewById(R.id.dialogTitle);
		titleView.setText("添加子账号");
		EditText mobileEdit = view.findViewById(R.id.mobileEdit);
		bindClick(view.findViewById(R.id.submit), ignored -> onConfirmAddClick(mobileEdit, ignored));
		bindClick(view.findViewById(R.id.cancel), ignored -> onCancelAddClick(mobileEdit, ignored));
		// Focus and keyboard are wrapped in separate try blocks so a failure in one does not skip
		// the other; the keyboard call is posted through the base handler 300 ms later.
		try {
			mobileEdit.requestFocus();
		} catch (Exception ignored) {
		}
		try {
			handler.postDelayed(() -> focusAndShowKeyboard(mobileEdit), 300);
		} catch (Exception ignored) {
		}
	}

	private void confirmDelete(String mobile, int id) {
		// Deletion starts only from the confirm action; cancel has no action.
		showConfirmDefault("确定要删除该子账号[ " + mobile + " ]吗？", "删除", () -> performDelete(id), "取消", null, false);
	}

	private void openLicensePreview(List<String> pictures, View view) {
		startActivity(ImageHelper.createPreviewIntent(this, pictures, 0));
	}

	private void performDelete(int id) {
		deleteSubAccount(id);
	}

	private void onAddAccountClick(View view) {
		showAddDialog();
	}

	private void openSubAccountRules(String ruleUrl, View view) {
		WebActivity.startWithNameAndUrl(this, "子账号功能使用规则", ruleUrl);
	}

	private void onEditCompanyClick(JSONObject data, View view) {
		// Only the companyInfo object is sent, as a JSON string. CompanyInfoActivity reads it as
		// its "companyInfo" extra and takes it as an unchanged baseline, and request code 4011
		// routes the result to onActivityResult.
		startActivityForResult(
				new Intent(this, CompanyInfoActivity.class)
						.putExtra("sampleUrl", sampleUrl)
						.putExtra("companyInfo", JsonUtil.toJsonString(JsonUtil.getJsonObject(data, "companyInfo"))),
				4011
		);
	}

	private void focusAndShowKeyboard(EditText editText) {
		AndroidUtil.showKeyboard(this, editText);
	}

	private void onDeleteClick(String mobile, JSONObject json, View view) {
		confirmDelete(mobile, JsonUtil.getInt(json, "id"));
	}

	private void onConfirmAddClick(EditText mobileEdit, View view) {
		// The input is normalized before validation and the normalized value is what gets sent. An
		// invalid number keeps the dialog open with focus back on the field.
		String mobile = StringUtils.normalize(mobileEdit.getText().toString());
		if (!StringUtils.isValidMobile(mobile)) {
			showToast("请填写正确的手机号码");
			mobileEdit.requestFocus();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.putString("mobile", mobile);
			requestJson("userdf/addsubaccount", requestParams,
					(code, message, json) -> onAddAccountRequestLoaded(mobileEdit, code, message, json));
		}
	}

	private void onCancelAddClick(EditText mobileEdit, View view) {
		AndroidUtil.hideKeyboardForView(mobileEdit);
		dismissOverlays();
	}

	private void onCompanyInfoLoaded(View contentView, int code, String message, JSONObject json) {
		hideLoading();
		if (code == BaseActivity.successCode) {
			showCompanyManageInfo(json);
			contentView.setVisibility(View.VISIBLE);
		} else {
			showErrorToast(message, "获取企业信息失败");
		}
	}

	private void onAddAccountRequestLoaded(EditText mobileEdit, int code, String message, JSONObject json) {
		// On success the field is cleared and the keyboard hidden before the overlay closes. On
		// failure the dialog stays open with the number still entered.
		if (code == BaseActivity.successCode) {
			mobileEdit.setText("");
			AndroidUtil.hideKeyboardForView(mobileEdit);
			dismissOverlays();
			reloadSubAccounts();
		} else {
			showErrorToast(message, "添加子账号失败");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companymanage);
		sampleUrl = getIntentString("sampleUrl");
		View contentView = findViewById(R.id.content);
		contentView.setVisibility(View.GONE);
		showLoading();
		RequestParams requestParams = new RequestParams();
		requestJson("userdf/companymanage", requestParams, (code, message, json) -> onCompanyInfoLoaded(contentView, code, message, json));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful edit triggers a refresh; any other result, including a cancelled edit,
		// goes to the base class.
		if (requestCode == 4011 && resultCode == RESULT_OK) {
			refreshCompanyManageInfo();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
