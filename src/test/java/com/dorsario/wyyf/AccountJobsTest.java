/*
 * Drives the account screens reached from MainActivity's Mine tab under Robolectric. Each test
 * clicks through the screens, fills EditTexts, clicks, and waits for a toast or for a screen to
 * finish. It then checks the user JSON saved in SharedPreferences and what StubServer recorded.
 * Several tests read or briefly change StubServer's static db through reflection; because the db
 * is static, any change that isn't put back is seen by later tests. New accounts use random phone
 * numbers and are registered either through HttpURLConnection by registeredUser or through the
 * screens.
 */
package com.dorsario.wyyf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.fragment.activity.AboutActivity;
import com.dorsario.wyyf.fragment.activity.FeedbackActivity;
import com.dorsario.wyyf.fragment.activity.ForgetpwdActivity;
import com.dorsario.wyyf.fragment.activity.MyCenterActivity;
import com.dorsario.wyyf.fragment.activity.Regist2Activity;
import com.dorsario.wyyf.fragment.activity.RegistActivity;
import com.dorsario.wyyf.fragment.activity.VersionActivity;
import com.dorsario.wyyf.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Account jobs from the Mine tab: login, third-party login, register, password, profile, feedback, about, version, cache. */
public class AccountJobsTest extends JobTestBase {

	/**
	 * A wrong password must show the error toast and leave login open. The good login then runs
	 * while the server's copy of the user has a JSON null intro, so the empty stored intro shows
	 * the app turns null into empty text.
	 */
	@Test
	public void phoneLoginShowsUserOnMineTabAndLogsOut() {
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.mine_login);
		final Activity login = follow(main);
		type(login, R.id.login_phone, "13800000000");
		type(login, R.id.login_pwd, "wrong");
		click(login, R.id.login);
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());

		// dbUser returns the live object inside StubServer's static db, so this edit changes the
		// next reply. Putting the intro back right after login keeps later tests from seeing the
		// null.
		JsonObject user = dbUser("13800000000");
		JsonElement intro = user.get("ae_st_intro");
		user.add("ae_st_intro", JsonNull.INSTANCE);
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.login);
		waitUntil("login", finishing(login));
		user.add("ae_st_intro", intro);
		assertEquals("https", StubServer.lastScheme("phonelogin"));
		assertEquals("13800000000", storedUser().getAe_st_tell());
		assertEquals("", storedUser().getAe_st_intro());
		back(main);
		assertEquals("张三", ((TextView) mine(main, R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, mine(main, R.id.name).getVisibility());
		assertEquals(View.GONE, mine(main, R.id.mine_login).getVisibility());
		final View icon = mine(main, R.id.mine_icon);
		// The avatar arrives later, so the test waits until the icon's drawable no longer comes
		// from the default icon resource.
		waitUntil("avatar", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() != R.drawable.icon;
			}
		});

		// Logging out must clear the saved user and swap the visibility of the login button and
		// the name back.
		clickMine(main, R.id.outLogin);
		assertNull(storedUser());
		assertEquals(View.VISIBLE, mine(main, R.id.mine_login).getVisibility());
		assertEquals(View.GONE, mine(main, R.id.name).getVisibility());
	}

	@Test
	public void qqLoginOfUnknownUidBindsPhoneThenLogsStraightIn() {
		String phone = newPhone();
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.mine_login);
		final Activity login = follow(main);
		// An unknown third-party uid closes login and opens Regist2Activity to bind a phone, and
		// the expected uid must arrive as an extra.
		click(login, R.id.login_qq);
		waitUntil("loginOth", finishing(login));
		Activity bind = follow(login);
		assertTrue(bind instanceof Regist2Activity);
		assertEquals("local_qq", bind.getIntent().getStringExtra("uid"));
		type(bind, R.id.regist_phone, phone);
		type(bind, R.id.regist_pwd, "qq1234");
		click(bind, R.id.reigst);
		waitUntil("bindingTel", finishing(bind));
		assertEquals(phone, storedUser().getAe_st_tell());
		back(main);
		assertEquals(phone, ((TextView) mine(main, R.id.name)).getText().toString());

		clickMine(main, R.id.outLogin);
		clickMine(main, R.id.mine_login);
		final Activity again = follow(main);
		dbUser(phone).add("ae_st_intro", JsonNull.INSTANCE);
		// The same third-party login now finds the bound phone, so login closes without starting
		// another screen. The intro is nulled only for this request.
		click(again, R.id.login_qq);
		waitUntil("loginOth", finishing(again));
		dbUser(phone).addProperty("ae_st_intro", "");
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(phone, storedUser().getAe_st_tell());
	}

	@Test
	public void bindingAccountWithoutIntroLogsIn() throws Exception {
		String phone = registeredUser("bind12");
		dbUser(phone).add("ae_st_intro", JsonNull.INSTANCE);
		// Opens the bind screen directly for an existing account. It checks that a bind answered
		// with a null intro still logs in and stores an empty intro.
		Activity bind = Robolectric.buildActivity(Regist2Activity.class, new Intent()
				.putExtra("uid", "uid" + phone).putExtra("type", "3")).setup().get();
		type(bind, R.id.regist_phone, phone);
		type(bind, R.id.regist_pwd, "bind12");
		click(bind, R.id.reigst);
		waitUntil("bindingTel", finishing(bind));
		dbUser(phone).addProperty("ae_st_intro", "");
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, storedUser().getAe_st_tell());
		assertEquals("", storedUser().getAe_st_intro());
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = newPhone();
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.mine_login);
		Activity login = follow(main);
		click(login, R.id.register);
		final Activity reg = follow(login);
		assertTrue(reg instanceof RegistActivity);
		type(reg, R.id.regist_phone, phone);
		click(reg, R.id.reigst);
		// These toasts are asserted without waiting, so the empty-field and mismatch checks must
		// run on the click itself, before any request.
		assertEquals("请输入信息!!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.regist_pwd, "reg123");
		type(reg, R.id.regist_qrpwd, "reg124");
		// The field still holds 0 when the real code is requested below, so the next submit
		// carries a wrong code.
		type(reg, R.id.regist_yzm, "0");
		click(reg, R.id.reigst);
		assertEquals("两次输入的密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.regist_qrpwd, "reg123");
		String code = requestCode(reg, R.id.regist_btn_yzm, phone);
		click(reg, R.id.reigst);
		waitToast("验证码错误");
		assertFalse(reg.isFinishing());

		type(reg, R.id.regist_yzm, code);
		click(reg, R.id.reigst);
		waitUntil("register", finishing(reg));
		assertEquals("https", StubServer.lastScheme("addAndEditUser"));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The login screen is still open under the finished register screen, so the new account is
		// tried there.
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_pwd, "reg123");
		click(login, R.id.login);
		waitUntil("login", finishing(login));
		assertEquals(phone, storedUser().getAe_st_tell());
	}

	@Test
	public void forgotPasswordSetsNewPasswordThatLogsIn() throws Exception {
		String phone = registeredUser("old123");
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.mine_login);
		Activity login = follow(main);
		click(login, R.id.text_wj);
		Activity forget = follow(login);
		assertTrue(forget instanceof ForgetpwdActivity);
		type(forget, R.id.forget_phone, phone);
		type(forget, R.id.forget_pwd, "new123");
		// The code is valid and only the passwords differ, so the mismatch check alone must stop
		// this submit.
		type(forget, R.id.forget_pwd2, "new124");
		type(forget, R.id.forget_yzm, requestCode(forget, R.id.forget_btnyzm, phone));
		click(forget, R.id.forget_next);
		assertEquals("两次输入的密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
		type(forget, R.id.forget_pwd2, "new123");
		click(forget, R.id.forget_next);
		waitUntil("updatePassword", finishing(forget));
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_pwd, "new123");
		click(login, R.id.login);
		waitUntil("login", finishing(login));
		assertEquals(phone, storedUser().getAe_st_tell());
	}

	@Test
	public void profileEditSavesFieldsAndGalleryAvatar() throws Exception {
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		// Without a login, tapping the avatar opens a screen that toasts and finishes at once.
		clickMine(main, R.id.mine_icon);
		Activity out = follow(main);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(out.isFinishing());

		String phone = registeredUser("me1234");
		login(main, phone, "me1234");
		clickMine(main, R.id.mine_icon);
		final Activity center = follow(main);
		assertTrue(center instanceof MyCenterActivity);
		EditText name = (EditText) center.findViewById(R.id.my_name);
		assertEquals(phone, name.getText().toString());
		assertEquals(phone, ((EditText) center.findViewById(R.id.my_phone)).getText().toString());
		TextView button = (TextView) center.findViewById(R.id.baocun);
		assertEquals("编辑", button.getText().toString());
		assertFalse(name.isEnabled());

		click(center, R.id.baocun);
		assertEquals("保存", button.getText().toString());
		type(center, R.id.my_name, "王五");
		type(center, R.id.my_age, "30");
		type(center, R.id.my_desc, "喜欢原木风");
		click(center, R.id.my_icon);
		// Item 1 of the avatar chooser must start ACTION_PICK. The picked URI must then start a
		// crop intent, and the bitmap in that result's data extra becomes the icon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap avatar = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", avatar));
		assertEquals(avatar, ((BitmapDrawable) ((ImageView) center.findViewById(R.id.my_icon)).getDrawable()).getBitmap());

		click(center, R.id.baocun);
		waitUntil("addAndEditUser", finishing(center));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		UserInfo stored = storedUser();
		assertEquals("王五", stored.getAe_st_name());
		assertEquals("30", stored.getAe_nm_age());
		// Logs in over HTTP to read the server's copy of the profile, so the saved fields are
		// checked on both sides.
		JSONObject server = post("http://www.app-server.example/services/phonelogin",
				new JSONObject().put("username", phone).put("password", "me1234")).getJSONArray("result").getJSONObject(0);
		assertEquals("王五", server.getString("ae_st_name"));
		assertEquals("喜欢原木风", server.getString("ae_st_intro"));
		assertEquals(stored.getAg_st_url(), server.getString("ag_st_url"));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// The uploaded avatar must equal the bitmap compressed as JPEG at quality 100, fetched
		// from the path stored in ag_st_url.
		assertArrayEquals(jpeg.toByteArray(), get("http://www.avatar-host.example/" + stored.getAg_st_url()));
	}

	@Test
	public void feedbackIsStoredAndThanked() {
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.feedback);
		Activity out = follow(main);
		type(out, R.id.feedback_edit, "未登录");
		click(out, R.id.feedback_submit);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		login(main, "13800000000", "123456");
		clickMine(main, R.id.feedback);
		Activity feedback = follow(main);
		assertTrue(feedback instanceof FeedbackActivity);
		click(feedback, R.id.feedback_submit);
		assertEquals("返回信息为空！", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the newest advice entry can be matched to this
		// submit.
		String text = "希望能预约周末上门 " + System.nanoTime();
		type(feedback, R.id.feedback_edit, text);
		click(feedback, R.id.feedback_submit);
		waitUntil("addAdvice", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(thanks).getMessage().toString().startsWith("提交成功"));
		JsonArray advice = ((JsonObject) ReflectionHelpers.getStaticField(StubServer.class, "db")).getAsJsonArray("advice");
		JsonObject last = advice.get(advice.size() - 1).getAsJsonObject();
		assertEquals(text, last.get("bk_st_content").getAsString());
		// u001 is expected as the id of the account logged in above.
		assertEquals("u001", last.get("bk_st_userid").getAsString());
		// Confirming the thanks dialog must finish the feedback screen.
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsServerTextAndVersionChecksServer() {
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		clickMine(main, R.id.about);
		final Activity about = follow(main);
		assertTrue(about instanceof AboutActivity);
		// The about text comes from the server, so the test waits for it instead of checking at
		// once.
		waitUntil("getAboutUs", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) about.findViewById(R.id.aboutUs)).getText().toString().startsWith("wyyf：一站式家装服务平台");
			}
		});

		clickMine(main, R.id.version);
		final Activity version = follow(main);
		assertTrue(version instanceof VersionActivity);
		final TextView text = (TextView) version.findViewById(R.id.chek_newest_version);
		assertEquals("当前版本：1.0.2", text.getText().toString());
		click(version, R.id.chek_newest_version);
		// Tapping the version line asks the server and appends the up-to-date note to the same
		// text.
		waitUntil("updversion", new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().toString().equals("当前版本：1.0.2，已是最新版本");
			}
		});
	}

	@Test
	public void clearCacheShowsSizeThenZero() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
		FileOutputStream out = new FileOutputStream(cached);
		// 3 × 1024 × 1024 = 3,145,728 zero bytes, which the Mine tab must show as 3MB. Clearing
		// then shows 0KB and deletes the file.
		out.write(new byte[3 * 1024 * 1024]);
		out.close();
		MainActivity main = startApp();
		clickMine(main, R.id.menu_mine);
		TextView size = (TextView) mine(main, R.id.mine_text);
		assertEquals("3MB", size.getText().toString());
		clickMine(main, R.id.cache);
		assertEquals("0KB", size.getText().toString());
		assertFalse(cached.exists());
	}

	// ---- helpers -------------------------------------------------------------------------------

	private View mine(MainActivity main, int id) {
		// Reads MainActivity's private mineFragment by reflection. getView is used directly, so
		// the fragment's view must already exist.
		Fragment f = ReflectionHelpers.getField(main, "mineFragment");
		return f.getView().findViewById(id);
	}

	/** Clicks a view of the Mine tab (or the tab itself). */
	private void clickMine(MainActivity main, int id) {
		// The tab button belongs to the activity layout, and every other id is looked up in the
		// fragment's view.
		View v = id == R.id.menu_mine ? main.findViewById(id) : mine(main, id);
		v.performClick();
		idle();
	}

	/** Main comes to the front again once the screen above it has finished. */
	private void back(MainActivity main) {
		// Calls the lifecycle methods by reflection, so whatever MainActivity does on resume runs
		// again before the Mine tab is checked.
		ReflectionHelpers.callInstanceMethod(main, "onPause");
		ReflectionHelpers.callInstanceMethod(main, "onResume");
		idle();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private void waitToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the code button and returns the code the SMS stand-in logged for phone. */
	private String requestCode(Activity a, int button, final String phone) {
		// Remembering the previous code makes the wait end only on a new one, so a repeated
		// request for the same phone isn't satisfied by the old code.
		final String before = StubServer.lastCode(phone);
		click(a, button);
		waitUntil("phoneCode", new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.lastCode(phone) != null && !StubServer.lastCode(phone).equals(before);
			}
		});
		return StubServer.lastCode(phone);
	}

	/**
	 * Parses the user JSON the app saves under the key userInfo in the wyyf_loginInfo preferences.
	 */
	private UserInfo storedUser() {
		return new Gson().fromJson(RuntimeEnvironment.getApplication()
				.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE).getString("userInfo", ""), UserInfo.class);
	}

	/** The stub server's stored user with this phone. */
	private JsonObject dbUser(String phone) {
		// Scans every stored user and returns the live object, so edits reach the server's
		// replies. Returns null when no phone matches.
		for (JsonElement u : ((JsonObject) ReflectionHelpers.getStaticField(StubServer.class, "db")).getAsJsonArray("users")) {
			if (phone.equals(u.getAsJsonObject().get("ae_st_tell").getAsString())) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private static String newPhone() {
		// Math.random() * 89999999 truncates to 0 through 89999998, so the suffix runs from
		// 10000000 to 99999998 and the number always has 11 digits.
		return "137" + (10000000 + (long) (Math.random() * 89999999));
	}

	/** A new account made over HTTP (setup only; registering through the screens is its own test). */
	private String registeredUser(String password) throws Exception {
		// Requests a code, then submits it with the registration. If success is false, the reply
		// text becomes the assertion message.
		String phone = newPhone();
		post("http://www.homedecor.example/phoneCode", "phone=" + phone);
		JSONObject reply = post("http://www.homedecor.example/services/addAndEditUser", new JSONObject().put("username", phone)
				.put("password", password).put("telcode", StubServer.lastCode(phone)).put("ae_st_type", "1").put("type", "1"));
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return phone;
	}

	private JSONObject post(String url, JSONObject json) throws Exception {
		// Sends the JSON URL-encoded as the form field json.
		return post(url, "json=" + URLEncoder.encode(json.toString(), "UTF-8"));
	}

	private JSONObject post(String url, String form) throws Exception {
		// setDoOutput with a written body makes HttpURLConnection send a POST, and the UTF-8 reply
		// body is parsed as a JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream o = c.getOutputStream();
		o.write(form.getBytes("UTF-8"));
		o.close();
		return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
	}
}
