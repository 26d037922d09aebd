/*
 * Checks the feedback screen's validation, where a question type must be chosen before the text is
 * checked. Going back with input asks whether to keep it as a draft, and the next screen restores
 * the draft. Sending clears it, so a later screen opens empty and closes on back without a
 * question.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class FeedbackActivityTest extends ServerTestBase {

	private static FeedbackActivity open() {
		return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@Test
	public void sendsFeedbackKeptAsADraftMeanwhile() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		FeedbackActivity a = open();
		click(a, R.id.bt_option);
		assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
		click(a, R.id.rb_2);
		assertTrue(a.findViewById(R.id.rb_2).isSelected());
		click(a, R.id.bt_option);
		assertEquals("请具体说一说你的问题", ShadowToast.getTextOfLatestToast());
		// The padded text is expected back trimmed when the draft is restored.
		type(a, R.id.input_content, "  账单页面打不开  ");
		// leaving asks whether to keep it
		a.onBackPressed();
		confirm(a, "是否保留此次编辑", true);
		assertTrue(a.isFinishing());
		FeedbackActivity b = open();
		assertTrue(b.findViewById(R.id.rb_2).isSelected());
		assertEquals("账单页面打不开", text(b, R.id.input_content));
		click(b, R.id.bt_option);
		await(b::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// sent: no draft left
		FeedbackActivity c = open();
		assertFalse(c.findViewById(R.id.rb_2).isSelected());
		assertEquals("", text(c, R.id.input_content));
		// With nothing chosen or typed, back finishes the screen at once and shows no dialog.
		c.onBackPressed();
		assertTrue(c.isFinishing());
	}
}
