package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.rentavel.comm.ppgv.WordWrapView;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Tests of the screen for one moment. open() waits until the author shows or the retry view does,
 * so both a loaded moment and a failed one can be checked. The first test, as a new person, checks
 * the page, how WordWrapView lays out its tags, and a like that reaches the server once. The
 * others cover a moment under review, an unknown id, and sharing when neither WeChat nor QQ is
 * installed.
 */
public class MomentActivityTest extends ServerTestBase {

	private static MomentActivity open(String id) {
		MomentActivity a = Robolectric.buildActivity(MomentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MomentActivity.class).putExtra("id", id)).setup().get();
		// Either the author shows, meaning the moment loaded, or center_refresh shows, meaning it
		// failed; the caller checks which.
		await(() -> text(a, R.id.author).length() > 0 || a.findViewById(R.id.center_refresh).isShown());
		return a;
	}

	private static void lay(View v, int width) {
		// Measures at an exact width and an unspecified height, then lays out at the measured
		// height, so tag positions can be read without a window.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, width, v.getMeasuredHeight());
	}

	@Test
	public void aMomentShowsItsPageAndTakesOneLike() throws Exception {
		// A new person account has not liked moment 1 yet, which the like check below needs.
		loginNew(1);
		MomentActivity a = open("1");
		assertFalse(a.findViewById(R.id.error).isShown());
		assertTrue(a.findViewById(R.id.content).isShown());
		assertEquals("王师傅", text(a, R.id.author));
		assertEquals("中央空调年度保养完成。", text(a, R.id.content));
		assertEquals("浦东新区", text(a, R.id.location));
		WordWrapView tags = a.findViewById(R.id.flowLayout);
		assertEquals("# 空调", text(tags.getChildAt(0), R.id.text));
		assertEquals("# 保养", text(tags.getChildAt(1), R.id.text));
		// a hidden first tag: the next one starts the first line, inside the view
		View second = tags.getChildAt(1);
		tags.getChildAt(0).setVisibility(View.GONE);
		lay(tags, 1000);
		assertEquals(tags.getPaddingLeft(), second.getLeft());
		assertEquals(tags.getPaddingTop(), second.getTop());
		// The view's measured height equals that tag's bottom plus the bottom padding, so all the
		// tags fit on one line.
		assertEquals(second.getBottom() + tags.getPaddingBottom(), tags.getMeasuredHeight());
		// a width for one tag a line, then one line only: the tag past it is laid out at no size
		tags.getChildAt(0).setVisibility(View.VISIBLE);
		// The width is the first tag's width plus 1 pixel plus the paddings, so only one tag fits
		// a line and the second moves to line two.
		lay(tags, tags.getChildAt(0).getMeasuredWidth() + 1 + tags.getPaddingLeft() + tags.getPaddingRight());
		assertTrue(second.getHeight() > 0);
		tags.setMaxLines(1);
		lay(tags, tags.getWidth());
		// Limited to one line, the tag on line two gets a layout of zero height.
		assertEquals(0, second.getHeight());
		assertTrue(a.findViewById(R.id.viewpager).isShown());
		TextView like = a.findViewById(R.id.like_num);
		int likes = Integer.parseInt(like.getText().toString());
		assertFalse(like.isSelected());
		like.performClick();
		// The like goes to the server, and the label is selected only once the answer arrives.
		await(like::isSelected);
		assertEquals(String.valueOf(likes + 1), like.getText().toString());
		// moments/info confirms that the server counted exactly one more like.
		assertEquals(String.valueOf(likes + 1), api("moments/info", "id", "1").getString("likes"));
		// liked already: shown selected, and the count stays
		MomentActivity again = open("1");
		TextView liked = again.findViewById(R.id.like_num);
		assertTrue(liked.isSelected());
		liked.performClick();
		// Clicking an already-liked moment leaves the count unchanged.
		assertEquals(String.valueOf(likes + 1), liked.getText().toString());
	}

	@Test
	public void aMomentUnderReviewShowsItsStatusAndAnUnknownOneFails() {
		loginAs(ApiServer.COMPANY_MOBILE);
		// Moment 3 is under review: the delete label shows its status, and both the like count and
		// the share icon are hidden.
		MomentActivity a = open("3");
		assertEquals("审核中", text(a, R.id.delete));
		assertFalse(a.findViewById(R.id.like_num).isShown());
		assertFalse(a.findViewById(R.id.title_right_image).isShown());
		// No moment has id 99, so the screen shows its error and the retry view.
		MomentActivity unknown = open("99");
		assertTrue(unknown.findViewById(R.id.center_refresh).isShown());
		assertTrue(unknown.findViewById(R.id.error).isShown());
	}

	@Test
	public void sharingWithoutWeChatOrQqInstalledSaysSo() {
		loginAs(ApiServer.COMPANY_MOBILE);
		MomentActivity a = open("2");
		click(a, R.id.title_right_image);
		View panel = a.findViewById(R.id.share_panel);
		assertTrue(panel.isShown());
		assertEquals("分享工程师动态", text(panel, R.id.share_title));
		click(a, R.id.share_wx);
		// awaitToast waits on the main looper until this is the latest toast.
		awaitToast("您还没有安装微信，请先安装微信客户端");
		click(a, R.id.share_qq);
		awaitToast("您还没有安装QQ，请先安装");
	}
}
