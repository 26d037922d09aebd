/*
 * Fetches userdf/companylist once on open and keeps the whole content hidden until the request
 * succeeds with a body. Each company in the "list" array fills one item_company_item row with
 * eight of its fields. A missing or empty list switches to the empty view instead. The logout
 * button asks for confirmation before logging out and leaving for registration.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.JsonUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.AppConfig;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

/**
 * 企业列表页面
 * 该页面展示当前账号关联的企业信息，并可退出登录前往注册。
 */
public class CompanyListActivity extends BaseActivity {

	private void showCompanyList(List<JSONObject> companies) {
		View contentView = findViewById(R.id.companyList);
		View emptyView = findViewById(R.id.empty);
		// A null or empty list hides the list container and shows the empty view; otherwise the
		// rows are filled and the empty view is hidden.
		if (companies == null || companies.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			return;
		}
		LinearLayout companiesLayout = findViewById(R.id.companyList);
		// The binder copies company, credit code, address, phone, bank, card, username and mobile
		// into the row's eight text views.
		fillLayout(companiesLayout, R.layout.item_company_item, companies, (v, json) -> {
			// 公司名称
			TextView tv1 = v.findViewById(R.id.grpa);
			tv1.setText(JsonUtil.getString(json, "company"));
			// 统一社会信用代码
			TextView tv2 = v.findViewById(R.id.grpb);
			tv2.setText(JsonUtil.getString(json, "creditsno"));
			// 注册地址
			TextView tv3 = v.findViewById(R.id.grpc);
			tv3.setText(JsonUtil.getString(json, "regaddr"));
			// 注册电话
			TextView tv4 = v.findViewById(R.id.grpd);
			tv4.setText(JsonUtil.getString(json, "regtel"));
			// 开户银行
			TextView tv5 = v.findViewById(R.id.grpe);
			tv5.setText(JsonUtil.getString(json, "bankname"));
			// 银行卡号
			TextView tv6 = v.findViewById(R.id.grpf);
			tv6.setText(JsonUtil.getString(json, "bankcard"));
			// 用户名
			TextView tv7 = v.findViewById(R.id.grpg);
			tv7.setText(JsonUtil.getString(json, "username"));
			// 手机号
			TextView tv8 = v.findViewById(R.id.grph);
			tv8.setText(JsonUtil.getString(json, "mobile"));
		});
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companylist);
		View contentView = findViewById(R.id.content);
		contentView.setVisibility(View.GONE);
		showLoading();
		RequestParams requestParams = new RequestParams();
		requestJson("userdf/companylist", requestParams, (code, message, json) -> {
			hideLoading();
			// A failure or a null body shows no message and leaves the content hidden.
			if (code == BaseActivity.successCode && json != null) {
				List<JSONObject> companies = JsonUtil.getObjectList(json, "list");
				showCompanyList(companies);
				contentView.setVisibility(View.VISIBLE);
			}
		});
		bindClick(findViewById(R.id.logout), v-> onLogoutClick(v));
	}


	private void logout(){
		AppConfig.logout(this);
	}

	private void onLogoutClick(View v){
		// Only the confirm button runs logout; cancel passes a null action.
		showConfirmDefault("退出登录，前往注册", "确定", () -> logout(),
				"取消", null, true);
	}
}
