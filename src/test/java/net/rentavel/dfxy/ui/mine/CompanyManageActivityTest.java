/*
 * Drives the company management screen through one flow. It loads the server's company data and
 * sub-accounts, adds a sub-account after a short number is rejected, sees a duplicate refused by
 * the server, and deletes the added one after a confirmation. It then checks the intents for the
 * licence preview and the company edit screen, and that an OK result from editing reloads the
 * changed bank name. Rows added and removed are counted from subs, the row count taken at the
 * start.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import app.util.ImagePreviewActivity;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class CompanyManageActivityTest extends CompanyTestBase {

	@Test
	public void addsAndDeletesASubAccount() throws Exception {
		JSONObject data = api("userdf/companymanage"), info = data.getJSONObject("companyInfo");
		int subs = data.getJSONArray("subAccount").length();
		// The sampleUrl given here is later expected to reach the edit screen unchanged.
		CompanyManageActivity a = Robolectric.buildActivity(CompanyManageActivity.class, new Intent().putExtra("sampleUrl", "files/1")).setup().get();
		await(() -> a.findViewById(R.id.content).isShown());
		assertEquals(data.getString("title"), text(a, R.id.title));
		assertEquals(info.getString("creditsno"), text(a, R.id.creditsno));
		LinearLayout rows = a.findViewById(R.id.subAccounts);
		assertEquals(subs, rows.getChildCount());
		// adding: the number is checked, then sent without its spaces
		click(a, R.id.plus);
		assertEquals("添加子账号", text(a, R.id.dialogTitle));
		type(a, R.id.mobileEdit, "1341234");
		click(a, R.id.submit);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		// A fresh mobile for each run: 137 followed by the nano clock modulo 100000000,
		// zero-padded to eight digits. For example, a remainder of 4521 gives 13700004521, so
		// repeated runs are unlikely to hit the duplicate check.
		String sub = String.format("137%08d", System.nanoTime() % 100_000_000);
		// The number is typed as 3-4-4 groups with spaces, e.g. "137 0000 4521", while the new row
		// must show it with no spaces.
		type(a, R.id.mobileEdit, sub.substring(0, 3) + " " + sub.substring(3, 7) + " " + sub.substring(7));
		click(a, R.id.submit);
		// The added row is appended at the end, so it is at index subs.
		await(() -> rows.getChildCount() == subs + 1);
		assertEquals(sub, text(rows.getChildAt(subs), R.id.mobile));
		// After a successful add, the mobile field is left empty for the next entry.
		assertEquals("", text(a, R.id.mobileEdit));
		// one already there is refused by the server
		click(a, R.id.plus);
		// PERSON_MOBILE is already a sub-account, so the refusal only arrives after the server
		// replies, which is why the toast is awaited and not read at once.
		type(a, R.id.mobileEdit, ApiServer.PERSON_MOBILE);
		click(a, R.id.submit);
		await(() -> "该子账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		// The add dialog stays up after the refusal and has to be closed before the row's delete
		// button is used.
		click(a, R.id.cancel);
		// deleting asks first
		rows.getChildAt(subs).findViewById(R.id.delete).performClick();
		confirm(a, "确定要删除该子账号[ " + sub + " ]吗？", true);
		await(() -> rows.getChildCount() == subs);
		// The server's list is back to its starting length, so the delete reached the server and
		// did not only remove the view.
		assertEquals(subs, api("userdf/companymanage").getJSONArray("subAccount").length());
		// the licence opens in the preview; the company's data goes to the edit screen, whose save reloads it
		click(a, R.id.licenseImage);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives an absolute address: the stub server's base URL followed by the
		// relative license_pic path.
		assertEquals(server.getBaseUrl() + info.getString("license_pic"), preview.getStringArrayListExtra("images").get(0));
		click(a, R.id.editCompany);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(CompanyInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("files/1", edit.getStringExtra("sampleUrl"));
		// The whole companyInfo object travels as a JSON string; comparing both toString outputs
		// checks every field and its order.
		assertEquals(info.toString(), new JSONObject(edit.getStringExtra("companyInfo")).toString());
		// saved there with a new bank: shown, and the next edit starts from it
		api("userdf/savecompanyinfo", "company", info.getString("company"), "creditsno", info.getString("creditsno"),
				"license_pic", info.getString("license_pic"), "regaddr", info.getString("regaddr"), "regtel", info.getString("regtel"),
				"bankcard", info.getString("bankcard"), "bankname", "改后银行");
		// The save is made straight through the API, and an OK result is then faked so the screen
		// reloads its data from the server.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		await(() -> "改后银行".equals(text(a, R.id.bankname)));
		click(a, R.id.editCompany);
		// The next edit intent carries the reloaded data, not the object from the first load.
		assertEquals("改后银行", new JSONObject(shadowOf(a).getNextStartedActivity().getStringExtra("companyInfo")).getString("bankname"));
		// the sub-account rules
		click(a, R.id.warn);
		assertEquals(WebActivity.class.getName(), started(a));
	}
}
