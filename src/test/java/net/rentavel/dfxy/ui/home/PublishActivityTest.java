/*
 * Drives the order publishing form against the stub server. Each required field is left empty in
 * turn, and submit must toast the matching message before that field is filled. The order is then
 * submitted and read back through order/detail. Other tests cover the draft kept on back, the
 * event bus listener that is dropped on destroy, a logged-out start that goes to login, and a
 * person in two companies choosing the owner. Answers from pick screens are fed back with
 * receiveResult, so each answer must follow the click that started its screen.
 */
package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.AppConfig;
import app.AppHelper;
import net.ApiClient;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.front.LoginActivity;
import net.rentavel.dfxy.ui.publish.ActforActivity;
import net.rentavel.dfxy.ui.publish.PlaceActivity;
import net.rentavel.dfxy.ui.publish.PublishedActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import event.EventBus;
import stubserver.ApiServer;

public class PublishActivityTest extends ServerTestBase {
	/**
	 * A service choice in the form the web picker returns in its data extra; its devtype and
	 * servtags are expected to appear in the form's fields.
	 */
	private static final String SERVICE = "{\"devcat_id\":1,\"devcate\":\"空调维保\",\"devtype\":\"分体空调\",\"feetype\":\"按台计费\",\"servtags\":\"清洗保养\"}";

	@Before
	public void login() {
		loginAs(ApiServer.COMPANY_MOBILE);
		AppConfig.setUserType(2); // as the dashboard sets it for a company
	}

	/**
	 * Opens the form with category id 1 and its name as extras. It returns only once the owner
	 * list view is shown, which the tests take to mean the form is ready.
	 */
	private static PublishActivity open() {
		Context app = RuntimeEnvironment.getApplication();
		PublishActivity a = Robolectric.buildActivity(PublishActivity.class,
				new Intent(app, PublishActivity.class).putExtra("id", 1).putExtra("name", "空调维保")).setup().get();
		await(() -> a.findViewById(R.id.owner_list).isShown());
		return a;
	}

	/**
	 * Taps submit and expects the given text as the latest toast, so a validation message is
	 * checked without leaving the screen.
	 */
	private static void submitSays(Activity a, String toast) {
		click(a, R.id.submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Answers the screen's last request for a result with this extra. */
	private static Intent answer(Activity a, Class<?> screen, int code, String key, String value) {
		// Takes the next intent started for a result, checks its target and request code, and
		// replies RESULT_OK with the one extra; the request intent is returned so the caller can
		// check what was sent.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), r.intent.getComponent().getClassName());
		assertEquals(code, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
		return r.intent;
	}

	@Test
	public void anOrderIsCheckedFieldByFieldThenPublishedWithItsPhoto() throws Exception {
		PublishActivity a = open();
		assertFalse(a.findViewById(R.id.owner_layout).isShown()); // the company owns its orders: nothing to choose
		// With nothing filled, the category is checked first; each following submitSays pins the
		// next field in the validation order.
		submitSays(a, "请选择任务范畴");
		click(a, R.id.devService);
		Intent web = answer(a, WebActivity.class, 2003, "data", SERVICE);
		// The web picker's url carries the category id given in open and the session token.
		assertEquals("order/newservice?id=1&token=" + ApiClient.getToken(a), web.getStringExtra("url"));
		assertEquals("分体空调", text(a, R.id.devType));
		assertEquals("清洗保养", text(a, R.id.servTags));
		submitSays(a, "请输入项目名称");
		type(a, R.id.title, "清洗");
		// A two-character title is refused because the minimum is three characters.
		submitSays(a, "项目名称至少3个字");
		type(a, R.id.title, "车间空调清洗");
		submitSays(a, "请填写现场联系电话");
		// The phone entry is reached through the fab and accepted with confirm; a seven-digit
		// number is rejected there.
		click(a, R.id.fab);
		type(a, R.id.phone, "1380000");
		click(a, R.id.confirm);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Spaces are allowed when typing; the duty read back below is the digits without them.
		type(a, R.id.phone, "138 0000 0009");
		click(a, R.id.confirm);
		assertTrue(a.findViewById(R.id.phone_selected).isShown());
		submitSays(a, "请输入需求描述");
		type(a, R.id.content, "两台分体空调清洗");
		submitSays(a, "请选择服务地点");
		click(a, R.id.address_view);
		// The form shows the place JSON's pcd field.
		answer(a, PlaceActivity.class, 2002, "place",
				"{\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"浦东新区\",\"address\":\"张江路1号\",\"pcd\":\"上海市上海市浦东新区\"}");
		assertEquals("上海市上海市浦东新区", text(a, R.id.pcd));
		submitSays(a, "请输入身份代表");
		click(a, R.id.actfor_view);
		// The actfor answer fills the last required field, so the next submit only waits on the
		// photo.
		answer(a, ActforActivity.class, 2004, "actfor", "设备部");
		// one photo: picked, then uploaded
		PickPhotoGridView photos = a.findViewById(R.id.picker);
		click(a, R.id.add);
		pickImage(a);
		// Submit is pressed only after the grid holds one image, so the upload becomes part of the
		// saved order.
		await(() -> photos.getImageCount() == 1);
		click(a, R.id.submit);
		// On success the form finishes and starts the published screen with the new order's id and
		// number.
		await(a::isFinishing);
		Intent done = started(a, PublishedActivity.class);
		// The order is read back by the id passed to the published screen; getIntExtra gives 0 if
		// that extra is absent.
		JSONObject order = api("order/detail", "id", String.valueOf(done.getIntExtra("id", 0)));
		assertEquals(order.getString("ordno"), done.getStringExtra("no"));
		assertEquals("车间空调清洗", order.getString("title"));
		assertEquals("13800000009", order.getString("duty"));
		assertEquals("设备部", order.getString("actfor"));
		assertEquals(1, order.getJSONArray("smpics").length());
	}

	@Test
	public void leavingAFilledFormKeepsItAsADraft() {
		PublishActivity a = open();
		type(a, R.id.title, "仓库空调清洗");
		type(a, R.id.content, "三台");
		// Back on a form with a title and a description finishes it and keeps a draft; the draft
		// appears later, hence the wait.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		await(() -> AppHelper.loadDraft(a) != null);
		PublishActivity b = open();
		assertEquals("仓库空调清洗", text(b, R.id.title));
		assertEquals("三台", text(b, R.id.content));
		// Reopening restores the draft and removes it, so loadDraft gives null afterwards.
		assertEquals(null, AppHelper.loadDraft(b));
		// a closed form's photo grid no longer takes the gallery's events
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class).setup();
		assertNotNull(EventBus.getInstance().getListener());
		c.pause().stop().destroy();
		assertNull(EventBus.getInstance().getListener());
	}
	@Test
	public void backWithoutTheOwnerListLeavesWithNothingToSave() {
		// logged out: the owner list is refused, so the form is never built
		AppHelper.clearUserInfo(RuntimeEnvironment.getApplication());
		AppConfig.setUserType(1);
		PublishActivity a = Robolectric.buildActivity(PublishActivity.class).setup().get();
		// The refused request sends the user to login; back then finishes the half-built form with
		// nothing saved.
		await(() -> started(a, LoginActivity.class) != null);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPersonOfTwoCompaniesChoosesWhichOneOwnsTheOrder() throws Exception {
		loginNew(2); // a second company takes the seed person as its sub-account
		String second = api("userdf/companymanage").getString("title");
		// Adding the seed person as a sub-account gives that person two owning companies.
		api("userdf/addsubaccount", "mobile", ApiServer.PERSON_MOBILE);
		loginAs(ApiServer.PERSON_MOBILE);
		AppConfig.setUserType(1);
		PublishActivity a = open();
		// No owner is chosen at first, so the empty owner view shows.
		assertTrue(a.findViewById(R.id.ownerEmpty).isShown());
		click(a, R.id.owner_layout);
		android.widget.LinearLayout owners = a.findViewById(R.id.owner_items);
		assertEquals(2, owners.getChildCount());
		// Picking the second row shows that company's title as the owner.
		owners.getChildAt(1).performClick();
		assertEquals(second, text(a, R.id.ownerName));
		assertTrue(a.findViewById(R.id.ownerInfo).isShown());
	}
}
