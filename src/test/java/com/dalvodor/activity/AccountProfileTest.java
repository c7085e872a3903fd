/*
 * Drives the profile screens end to end against a fresh in-process server. Each test logs in
 * through the main tabs, opens the profile row, and works the screens by taps and typed text. Edit
 * screens' results are handed back as the system would hand them. The tests then check what the
 * server stored and what a new login shows. Clearing HttpConnect.sessions forces that new login to
 * reread the server instead of reusing the session.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.component;
import static com.dalvodor.activity.AccountSteps.personalTab;
import static com.dalvodor.activity.AccountSteps.tap;
import static com.dalvodor.activity.AccountSteps.text;
import static com.dalvodor.activity.AccountSteps.toastSays;
import static com.dalvodor.activity.AccountSteps.type;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dalvodor.utils.UnicodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.StandInServer.User;

/** My profile (我的资料): shown from the server, changed and stored there, the avatar uploaded. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

	/**
	 * Closes the screens each test opened, so the next test starts with none.
	 */
	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private User user;

	/**
	 * Sex is stored escaped, so the profile must decode it to show 男. The second user exists so
	 * that renaming to 小红 collides.
	 */
	@Before
	public void startApp() {
		server = freshServer();
		user = server.addUser("13800000001", "小明", "secret1");
		user.sex = StandInServer.escape("男");
		user.age = "3";
		user.sign = "654321";
		server.addUser("13800000002", "小红", "secret2");
	}

	/**
	 * Logs in, taps the info row on the personal tab, and opens the activity that tap started.
	 */
	private UserInfoActivity openProfile() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		personalTab(tabs).findViewById(R.id.ll_setting_item_info).performClick();
		return open(shadowOf(tabs).getNextStartedActivity());
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Opens the edit screen that the row starts, submits the text and hands its result back. */
	private static void edit(UserInfoActivity info, int row, String value) throws Exception {
		tap(info, row);
		// The edit screen is reached through the intent the row started, and that same intent is
		// passed to receiveResult so the result matches the request.
		Intent editIntent = shadowOf(info).getNextStartedActivity();
		UserInfoEditActivity edit = open(editIntent);
		type(edit, R.id.et_user_info_val, value);
		tap(edit, R.id.btn_user_info_submit);
		// A successful submit must finish the edit screen before its result is delivered.
		assertTrue(edit.isFinishing());
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void theProfileShowsTheStoredUser() throws Exception {
		UserInfoActivity info = openProfile();
		assertEquals("小明", text(root(info), R.id.tv_user_accout));
		assertEquals("男", text(root(info), R.id.tv_user_gender));
		assertEquals("3", text(root(info), R.id.tv_user_age));
		assertEquals("13800000001", text(root(info), R.id.tv_user_phone));
		// The user has no invite code, so this placeholder text is expected.
		assertEquals("尚未开通会员", text(root(info), R.id.tv_user_invcode));
	}

	@Test
	public void nameSexAndAgeAreStoredAndShownAfterANewLogin() throws Exception {
		UserInfoActivity info = openProfile();
		// Taking another user's name is refused with the conflict toast; a free name then
		// succeeds.
		edit(info, R.id.ll_user_accout, "小红");
		toastSays("用户名出错或冲突");
		edit(info, R.id.ll_user_accout, "大明");
		toastSays("修改信息成功");
		// The server keeps the account in escaped form, so it is decoded before comparing.
		assertEquals("大明", UnicodeUtil.unicodeToString(user.account));

		tap(info, R.id.ll_user_gender);
		// The view with id 1 in the newest dialog is the choice the test expects to set 女.
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		// The change is sent in the background, so the test polls the server until it lands.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "女".equals(UnicodeUtil.unicodeToString(user.sex));
			}
		});
		edit(info, R.id.ll_user_age, "5");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "5".equals(user.age);
			}
		});

		// Clearing the session forces openProfile to log in again, so the values shown come from
		// the server.
		com.dalvodor.data.HttpConnect.sessions = "";
		UserInfoActivity again = openProfile();
		assertEquals("大明", text(root(again), R.id.tv_user_accout));
		assertEquals("女", text(root(again), R.id.tv_user_gender));
		assertEquals("5", text(root(again), R.id.tv_user_age));
	}

	@Test
	public void changeTheAvatarFromTheAlbumThenSeeItLarge() throws Exception {
		UserInfoActivity info = openProfile();
		tap(info, R.id.ll_user_logo);
		UserInfoLogoActivity logo = open(shadowOf(info).getNextStartedActivity());
		// Submitting with no picture chosen is refused.
		tap(logo, R.id.btn_submit);
		assertEquals("请选取图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		tap(logo, R.id.ll_user_logo_album);
		Intent pick = shadowOf(logo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(logo).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(logo).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop answer carries the bitmap in the "data" extra; here it is a 128x128 red square.
		shadowOf(logo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		tap(logo, R.id.btn_submit);
		toastSays("设置头像成功");
		assertTrue(logo.isFinishing());
		// The upload is stored under upload/user/ and can be fetched again through WRImgLoader
		// from the server's servlet path.
		assertTrue(user.image_url.startsWith("upload/user/"));
		assertNotNull(com.dalvodor.data.WRImgLoader.getStreamFromURL("http://www.app.example/servlet/" + user.image_url));

		// after a new login the avatar's address is the uploaded one; tapping it shows it large
		com.dalvodor.data.HttpConnect.sessions = "";
		UserInfoActivity again = openProfile();
		tap(again, R.id.iv_user_logo);
		Intent large = shadowOf(again).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), component(large));
		// Tapping the avatar opens the pager with exactly one address, the stored one.
		assertArrayEquals(new String[] { user.image_url }, large.getStringArrayExtra("image_urls"));
		final ImagePagerActivity pager = open(large);
		assertEquals("1/1", text(root(pager), R.id.indicator));
		// The image loads in the background, so the test waits for a drawable and for the loading
		// view to be gone.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView image = (ImageView) pager.findViewById(R.id.image);
				return image.getDrawable() != null
						&& pager.findViewById(R.id.loading).getVisibility() == View.GONE;
			}
		});
	}
}
