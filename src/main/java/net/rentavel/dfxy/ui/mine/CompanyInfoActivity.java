/*
 * Edits a company's profile and posts it to userdf/savecompanyinfo. The profile is the name,
 * credit code, registered address and phone, bank, card number and license image. onCreate fills
 * the form from a "companyInfo" JSON extra or from a locally saved draft, and keeps a JSON
 * baseline of that starting state in cachedInfo. buildCompanyJson snapshots the current entries.
 * saveDraftIfChanged compares that snapshot with the baseline and stores it as the draft when they
 * differ; this runs both on back and on submit. Submitting needs the agreement ticked, every field
 * filled and the license upload finished, and it returns RESULT_OK only after the server accepts
 * the data.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.AppHelper;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.ppgv.PickImage;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity {
	/**
	 * Each input is the "edit" child of its own row layout; buildCompanyJson and submitCompanyInfo
	 * both read them trimmed.
	 */
	EditText companyEdit;
	EditText creditsEdit;
	EditText regAddrEdit;
	EditText regTelEdit;
	EditText bankNameEdit;
	EditText bankCardEdit;
	/**
	 * submitCompanyInfo treats a null URL from this picker as no image and the value "uploading"
	 * as an upload still in progress.
	 */
	PickImage licensePicker;
	View licenseImageView;
	View hintView;
	View placeholderView;
	private View agreeView;

	/**
	 * Starts unticked on every open, so each visit needs a fresh tick before submitting; only
	 * toggleAgreement changes it.
	 */
	private boolean agreed = false;
	/**
	 * Baseline JSON that the current form is compared with; a differing snapshot counts as unsaved
	 * edits. Only onCreate and loadSavedDraft set it.
	 */
	private String cachedInfo = "{}";

	private void saveDraft(String str){
		AppHelper.saveCompanyInfoDraft(this,str);
	}

	private void toggleAgreement() {
		if(null==agreeView){
			return;
		}
		agreed = !agreed;
		agreeView.setSelected(agreed);
	}

	/**
	 * When the form differs from the baseline it persists the snapshot as the draft and returns
	 * true. With no change nothing is written and it returns false, which submitCompanyInfo reads
	 * as nothing to send.
	 */
	private boolean saveDraftIfChanged() {
		String currentInfo = buildCompanyJson();
		if (!currentInfo.equals(cachedInfo)) {
			saveDraft(currentInfo);
			return true;
		}
		return false;
	}

	/**
	 * Only non-empty trimmed entries become keys, so "  Acme  " is stored as "Acme" and a blank
	 * field leaves its key out. The key names match both the request parameters and the keys
	 * fillFields reads, so a draft restores into the same fields.
	 */
	private String buildCompanyJson() {
		JSONObject jsonObject = new JSONObject();
		// 公司名称
		String company = companyEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(company)) {
			JsonUtil.putString(jsonObject, "company", company);
		}
		// 信用代码
		String creditsno = creditsEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(creditsno)) {
			JsonUtil.putString(jsonObject, "creditsno", creditsno);
		}
		// 注册地址
		String regaddr = regAddrEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(regaddr)) {
			JsonUtil.putString(jsonObject, "regaddr", regaddr);
		}
		// 注册电话
		String regtel = regTelEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(regtel)) {
			JsonUtil.putString(jsonObject, "regtel", regtel);
		}
		// 开户银行
		String bankname = bankNameEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(bankname)) {
			JsonUtil.putString(jsonObject, "bankname", bankname);
		}
		// 银行卡号
		String bankcard = bankCardEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(bankcard)) {
			JsonUtil.putString(jsonObject, "bankcard", bankcard);
		}
		// 公司证明
		String licensePic = licensePicker.getImageUrl();
		if (!StringUtils.isEmpty(licensePic)) {
			JsonUtil.putString(jsonObject, "license_pic", licensePic);
		}
		return JsonUtil.toJsonString(jsonObject);
	}

	private void hideUploadHints() {
		hintView.setVisibility(View.GONE);
		placeholderView.setVisibility(View.GONE);
	}

	/**
	 * The list built in onCreate holds only the "sampleUrl" intent extra, so this preview opens
	 * that image at index 0 and not the uploaded license.
	 */
	private void previewLicense(List<String> images, View v) {
		startActivity(ImageHelper.createPreviewIntent(this, images, 0));
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void onAgreementClick(View v) {
		toggleAgreement();
	}

	private void openUserAgreement(View v) {
		WebActivity.startWithNameAndUrl(this, "用户协议", "common/docs?type=userAgreement");
	}

	private void openPrivacyPolicy(View v) {
		WebActivity.startWithNameAndUrl(this, "隐私政策", "common/docs?type=privacyPolicy");
	}
	
	private void onSubmitClick(View v) {
		submitCompanyInfo();
	}

	private void submitCompanyInfo() {
		// Checks run in screen order and stop at the first failure: agreement, then each text
		// field, then the license. For a missing text field the hint completes the "请输入" prompt
		// and that field takes focus.
		if (!agreed) {
			showToast("请勾选同意平台协议");
			return;
		}
		// 公司名称
		String company = companyEdit.getText().toString().trim();
		if (StringUtils.isEmpty(company)) {
			showToast("请输入" + companyEdit.getHint());
			companyEdit.requestFocus();
			return;
		}
		// 信用代码
		String creditsno = creditsEdit.getText().toString().trim();
		if (StringUtils.isEmpty(creditsno)) {
			showToast("请输入" + creditsEdit.getHint());
			creditsEdit.requestFocus();
			return;
		}
		// 注册地址
		String regaddr = regAddrEdit.getText().toString().trim();
		if (StringUtils.isEmpty(regaddr)) {
			showToast("请输入" + regAddrEdit.getHint());
			regAddrEdit.requestFocus();
			return;
		}
		// 注册电话
		String regtel = regTelEdit.getText().toString().trim();
		if (StringUtils.isEmpty(regtel)) {
			showToast("请输入" + regTelEdit.getHint());
			regTelEdit.requestFocus();
			return;
		}
		// 开户银行
		String bankname = bankNameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(bankname)) {
			showToast("请输入" + bankNameEdit.getHint());
			bankNameEdit.requestFocus();
			return;
		}
		// 银行卡号
		String bankcard = bankCardEdit.getText().toString().trim();
		if (StringUtils.isEmpty(bankcard)) {
			showToast("请输入" + bankCardEdit.getHint());
			bankCardEdit.requestFocus();
			return;
		}
		// 公司证明
		String licensePic = licensePicker.getImageUrl();
		if (licensePic == null) {
			showToast("请上传公司证明");
			return;
		}
		// An upload still in progress blocks submission with its own message.
		if ("uploading".equals(licensePic)) {
			showToast("正在上传公司证明");
			return;
		}
		// The draft is saved before the request, so a failed request still leaves the entries
		// stored for the next visit. When nothing changed, the screen closes with no request and
		// no RESULT_OK, so the opener does not refresh.
		if(!saveDraftIfChanged()){
			// 资料未改动时直接退出
			finish();
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.putString("company", company);
		requestParams.putString("creditsno", creditsno);
		requestParams.putString("regaddr", regaddr);
		requestParams.putString("regtel", regtel);
		requestParams.putString("bankname", bankname);
		requestParams.putString("bankcard", bankcard);
		requestParams.putString("license_pic", licensePic);
		showLoading();
		// On success, RESULT_OK reaches the opener; CompanyManageActivity opens this screen with
		// request code 4011 and reloads on that result.
		requestJson("userdf/savecompanyinfo", requestParams, (code, message, json) -> {
			hideLoading();
			if (code == BaseActivity.successCode) {
				showToast("保存企业资料成功");
				setResult(RESULT_OK);
				finish();
			} else {
				showErrorToast(message, "保存企业资料失败");
			}
		});
	}
	
	/**
	 * Empty values are skipped, so the existing text and upload hints stay. A license path also
	 * hides the hint and placeholder views, just as picking a new image does.
	 */
	private void fillFields(JSONObject companyInfo) {
		// 公司名称
		String company = JsonUtil.getString(companyInfo, "company");
		if (!StringUtils.isEmpty(company)) {
			companyEdit.setText(company);
		}
		// 信用代码
		String creditsno = JsonUtil.getString(companyInfo, "creditsno");
		if (!StringUtils.isEmpty(creditsno)) {
			creditsEdit.setText(creditsno);
		}
		// 注册地址
		String regaddr = JsonUtil.getString(companyInfo, "regaddr");
		if (!StringUtils.isEmpty(regaddr)) {
			regAddrEdit.setText(regaddr);
		}
		// 注册电话
		String regtel = JsonUtil.getString(companyInfo, "regtel");
		if (!StringUtils.isEmpty(regtel)) {
			regTelEdit.setText(regtel);
		}
		// 开户银行
		String bankname = JsonUtil.getString(companyInfo, "bankname");
		if (!StringUtils.isEmpty(bankname)) {
			bankNameEdit.setText(bankname);
		}
		// 银行卡号
		String bankcard = JsonUtil.getString(companyInfo, "bankcard");
		if (!StringUtils.isEmpty(bankcard)) {
			bankCardEdit.setText(bankcard);
		}
		// 公司证明
		String licensePic = JsonUtil.getString(companyInfo, "license_pic");
		if (!StringUtils.isEmpty(licensePic)) {
			licensePicker.setImageUrl(licensePic);
			hideUploadHints();
		}
	}

	/**
	 * An empty or unparseable draft leaves the form blank. The baseline ends as "{}" either way: a
	 * restored draft was never sent, so submitting it counts as a change.
	 */
	private void loadSavedDraft() {
		cachedInfo = AppHelper.getCompanyInfoDraft(this);
		if(StringUtils.isEmpty(cachedInfo)){
			cachedInfo = "{}";
		}
		JSONObject companyInfo = JsonUtil.parseJsonObject(cachedInfo);
		if(null==companyInfo){
			cachedInfo = "{}";
			return;
		}
		fillFields(companyInfo);
		cachedInfo = "{}";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyinfo);
		// Wrapped in a one-item list that previewLicense opens.
		String sampleUrl = getIntentString("sampleUrl");
		List<String> list = new ArrayList<>();
		list.add(sampleUrl);
		companyEdit = findViewById(R.id.row11).findViewById(R.id.edit);
		creditsEdit = findViewById(R.id.row12).findViewById(R.id.edit);
		regAddrEdit = findViewById(R.id.row13).findViewById(R.id.edit);
		regTelEdit = findViewById(R.id.row14).findViewById(R.id.edit);
		bankNameEdit = findViewById(R.id.row21).findViewById(R.id.edit);
		bankCardEdit = findViewById(R.id.row22).findViewById(R.id.edit);
		licenseImageView = findViewById(R.id.image);
		hintView = findViewById(R.id.hint);
		placeholderView = findViewById(R.id.placeHolder);
		licensePicker = findViewById(R.id.upload);
		licensePicker.setScaleType(ImageView.ScaleType.FIT_CENTER);
		licensePicker.setMaskRadius(0, fiveDp);
		licensePicker.setUploadHandler(uploadListener(""));
		// Picking an image hides the upload hint and placeholder views.
		licensePicker.setOnSelectedHandler(() -> hideUploadHints());
		agreeView = findViewById(R.id.agree);
		// 查看图片
		bindClick(licenseImageView, view -> previewLicense(list, view));
		bindClick(findViewById(R.id.back), view -> onBackClick(view));
		bindClick(findViewById(R.id.agreeRow), view -> onAgreementClick(view));
		bindClick(findViewById(R.id.agreement), view -> openUserAgreement(view));
		bindClick(findViewById(R.id.ppagreement), view -> openPrivacyPolicy(view));
		bindClick(findViewById(R.id.submit), view -> onSubmitClick(view));
		// An extra means an existing profile is being edited, so the baseline comes from the
		// filled form and submitting untouched data just closes the screen. Without the extra the
		// draft is restored with a "{}" baseline, so restored data counts as changed and gets
		// sent.
		JSONObject companyInfo = getIntentJson("companyInfo");
		if(null!=companyInfo){
			fillFields(companyInfo);
			cachedInfo = buildCompanyJson();
		}else{
			loadSavedDraft();
		}
	}

	@Override
	public boolean interceptBack() {
		saveDraftIfChanged();
		return false;
	}
}
