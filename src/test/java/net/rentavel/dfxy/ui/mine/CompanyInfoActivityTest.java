/*
 * Checks the company certification form, which is filled from the companyInfo and sampleUrl
 * extras. Submit checks the agreement first and then each field in turn. Unchanged data closes the
 * form with RESULT_CANCELED, while a new licence, uploaded as soon as it is picked, is saved with
 * RESULT_OK. Leaving with edits keeps a draft, and a later open without companyInfo starts from
 * that draft.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.ImagePreviewActivity;
import net.rentavel.comm.ppgv.PickImage;
import net.rentavel.dfxy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CompanyInfoActivityTest extends CompanyTestBase {

	/**
	 * companyInfo is passed as JSON text and is left out when info is null, which is how the draft
	 * path is reached.
	 */
	private static CompanyInfoActivity open(String sample, JSONObject info) {
		Intent i = new Intent().putExtra("sampleUrl", sample);
		if (info != null) i.putExtra("companyInfo", info.toString());
		return Robolectric.buildActivity(CompanyInfoActivity.class, i).setup().get();
	}

	@Test
	public void certifiesTheCompanyWithANewLicence() throws Exception {
		JSONObject data = api("userdf/companyinfo"), info = data.getJSONObject("companyInfo");
		String sample = data.getString("sampleUrl");
		CompanyInfoActivity a = open(sample, info);
		assertEquals(info.getString("company"), text(a.findViewById(R.id.row11), R.id.edit));
		assertEquals(info.getString("bankcard"), text(a.findViewById(R.id.row22), R.id.edit));
		// With stored info, the hint view stays hidden.
		assertFalse(a.findViewById(R.id.hint).isShown());
		// the sample licence can be looked at
		click(a, R.id.image);
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(sample, preview.getStringArrayListExtra("images").get(0));
		// the agreement first, then every field, named by its hint
		click(a, R.id.submit);
		assertEquals("请勾选同意平台协议", ShadowToast.getTextOfLatestToast());
		click(a, R.id.agreeRow);
		assertTrue(a.findViewById(R.id.agree).isSelected());
		// A single space counts as empty, so the field is checked after trimming.
		type(a.findViewById(R.id.row12), R.id.edit, " ");
		click(a, R.id.submit);
		assertEquals("请输入统一社会信用代码", ShadowToast.getTextOfLatestToast());
		// The blank field also takes focus, so the user lands on it.
		assertTrue(a.findViewById(R.id.row12).findViewById(R.id.edit).hasFocus());
		// nothing changed: the screen closes without saving
		type(a.findViewById(R.id.row12), R.id.edit, info.getString("creditsno"));
		// Restoring the stored value leaves nothing changed, so submit closes the form without
		// saving.
		click(a, R.id.submit);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		// a new licence, uploaded as soon as it is picked, then saved
		CompanyInfoActivity b = open(sample, info);
		click(b, R.id.agreeRow);
		PickImage licence = b.findViewById(R.id.upload);
		licence.findViewById(R.id.image).performClick();
		pickImage(b);
		// The wait ends when the licence url is a server files/ path that differs from the stored
		// licence.
		await(() -> licence.getImageUrl().startsWith("files/") && !licence.getImageUrl().equals(info.optString("license_pic")));
		click(b, R.id.submit);
		await(b::isFinishing);
		assertEquals("保存企业资料成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		JSONObject saved = api("userdf/companyinfo").getJSONObject("companyInfo");
		assertEquals(licence.getImageUrl(), saved.getString("license_pic"));
		// Fields that were not touched keep their stored values.
		assertEquals(info.getString("creditsno"), saved.getString("creditsno"));

		// leaving with changes keeps a draft, which the form starts from when nothing is passed in
		CompanyInfoActivity c = open(sample, saved);
		type(c.findViewById(R.id.row21), R.id.edit, "草稿银行");
		c.onBackPressed();
		assertTrue(c.isFinishing());
		// Without a companyInfo extra the form fills from the draft, which holds the saved fields
		// plus the edited bank name.
		CompanyInfoActivity d = open(sample, null);
		assertEquals("草稿银行", text(d.findViewById(R.id.row21), R.id.edit));
		assertEquals(info.getString("company"), text(d.findViewById(R.id.row11), R.id.edit));
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.hint).getVisibility());
		// that draft was never sent, so submitting it as it is saves it
		click(d, R.id.agreeRow);
		click(d, R.id.submit);
		await(d::isFinishing);
		// The bank name from the draft now comes back from the server.
		assertEquals("草稿银行", api("userdf/companyinfo").getJSONObject("companyInfo").getString("bankname"));
	}
}
