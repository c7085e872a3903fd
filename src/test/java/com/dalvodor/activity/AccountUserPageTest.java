/*
 * Robolectric tests of a user's page, reached by tapping the avatar on the newest post in the
 * forum tab. Setup stores three users with posts, a favourite and follows, so that 小红's page has
 * known counts: two posts, one favourite, one follow and one fan. The page's single XListView
 * shows posts, favourites, follows or fans in turn, and each switch or load is awaited by polling
 * the row count of the adapter under the list's header wrapper. Following is checked both on the
 * page's isCare flag and in the server's follow records.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AccountSteps.component;
import static com.dalvodor.activity.AccountSteps.text;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvodor.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.ForumCalls.Post;
import standin.StandInServer;
import standin.StandInServer.User;

/** A user's page (PersonalCenterActivity), opened from a post's avatar in the forum tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountUserPageTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private User ming, hong, hua;

	@Before
	public void startApp() {
		server = freshServer();
		ming = server.addUser("13800000001", "小明", "secret1");
		hong = server.addUser("13800000002", "小红", "secret2");
		hua = server.addUser("13800000003", "阿花", "secret3");
		// 小明 writes one post and 小红 writes two, the later of which becomes the newest in the forum
		// list.
		Post mine = server.forum.addPost(ming, "小明的猫", "一只橘猫");
		server.forum.addPost(hong, "第一帖", "狗粮推荐");
		server.forum.addPost(hong, "第二帖", "遛狗路线");
		// 小红 saves 小明's post, which gives her page one favourite.
		mine.saves.add(hong.id);
		// follow(a, b) records a following b: 小红 follows 小明 and 阿花 follows 小红, giving 小红 one
		// follow and one fan.
		server.account.follow(hong, ming);
		server.account.follow(hua, hong);
	}

	/** The forum tab's list, once it shows the posts. */
	private ListView forumList(MainActivity tabs) throws Exception {
		// The forum tab is the tab bar's second child (index 1).
		LinearLayout bar = (LinearLayout) tabs.findViewById(R.id.tab_widget);
		bar.getChildAt(1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView list = (ListView) tabs.findViewById(R.id.chosen_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Setup stores three posts, so at least three rows means the first page has
				// arrived.
				return rows(list).getCount() >= 3;
			}
		});
		return list;
	}

	/**
	 * XListView wraps its adapter with header and footer views; unwrapping makes counts and row
	 * indexes refer to data rows only.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static Callable<Boolean> rowsAre(final XListView list, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter can still be null before the first reply, hence the check before
				// counting.
				return rows(list) != null && rows(list).getCount() == n;
			}
		};
	}

	/**
	 * Builds a fresh row view with no view to recycle, so the text comes straight from the
	 * adapter's data.
	 */
	private static String rowText(ListView list, int row, int id) {
		return text(rows(list).getView(row, null, list), id);
	}

	/** Opens the page of the author of the newest post, through his avatar in the forum list. */
	private PersonalCenterActivity openHongsPage() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		ListView forum = forumList(tabs);
		// Row 0 is 小红's because her second post was stored last and is newest.
		assertEquals("小红", rowText(forum, 0, R.id.tv_username));
		rows(forum).getView(0, null, forum).findViewById(R.id.iv_user_logo).performClick();
		Intent page = shadowOf(tabs).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), component(page));
		return open(page);
	}

	@Test
	public void theirPostsFavouritesFollowsAndFansWithTheCounts() throws Exception {
		final PersonalCenterActivity page = openHongsPage();
		final View header = page.findViewById(R.id.tv_person_username).getRootView();
		// The header is filled from server replies, so the test waits until the name, favourite
		// count and fan count have all arrived.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "小红".equals(text(header, R.id.tv_person_username))
						&& "1".equals(text(header, R.id.tv_pch_003))
						&& "粉丝：1".equals(text(header, R.id.tv_personal_fans_num));
			}
		});
		assertEquals("2", text(header, R.id.tv_pch_002));
		assertEquals("关注：1", text(header, R.id.tv_personal_concern_num));

		XListView list = (XListView) page.findViewById(R.id.lv_person_content);
		waitFor(rowsAre(list, 2));
		// Posts are listed newest first.
		assertEquals("第二帖", rowText(list, 0, R.id.tv_invitation_title));
		assertEquals("第一帖", rowText(list, 1, R.id.tv_invitation_title));

		// Each switch reuses the same list; waiting on the new count shows the list was replaced
		// and not appended to.
		page.findViewById(R.id.ly_person003).performClick();
		waitFor(rowsAre(list, 1));
		assertEquals("小明的猫", rowText(list, 0, R.id.tv_invitation_title));

		page.findViewById(R.id.tv_personal_concern_num).performClick();
		waitFor(rowsAre(list, 1));
		assertEquals("小明", rowText(list, 0, R.id.tv_concern_name));

		page.findViewById(R.id.tv_personal_fans_num).performClick();
		waitFor(rowsAre(list, 1));
		assertEquals("阿花", rowText(list, 0, R.id.tv_concern_name));
	}

	@Test
	public void theirPostsLoadFiveAtATimeThroughTheListsFooter() throws Exception {
		// Adds five more posts so 小红 has seven: a first page of five, then two more through the
		// footer.
		for (int i = 3; i <= 7; i++) {
			server.forum.addPost(hong, "第" + i + "帖", "内容" + i);
		}
		PersonalCenterActivity page = openHongsPage();
		XListView list = (XListView) page.findViewById(R.id.lv_person_content);
		waitFor(rowsAre(list, 5));
		assertEquals("第7帖", rowText(list, 0, R.id.tv_invitation_title));
		// The footer offers more while a full page of five came back.
		assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(rowsAre(list, 7));
		// After the second load all seven rows are shown, oldest at index 6.
		assertEquals("第一帖", rowText(list, 6, R.id.tv_invitation_title));
	}

	@Test
	public void pullingTheListDownRefreshesIt() throws Exception {
		PersonalCenterActivity page = openHongsPage();
		XListView list = (XListView) page.findViewById(R.id.lv_person_content);
		waitFor(rowsAre(list, 2));
		// Stored after the first load, so only a refresh can show it.
		server.forum.addPost(hong, "第三帖", "新的");
		long t = android.os.SystemClock.uptimeMillis();
		// A finger goes down at y 10 and moves to y 400 in steps of 30, far enough that the header
		// asks to release; lifting then starts loading.
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		assertEquals("松开刷新数据", text(list, R.id.xlistview_header_hint_textview));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
		waitFor(rowsAre(list, 3));
		assertEquals("第三帖", rowText(list, 0, R.id.tv_invitation_title));
	}

	@Test
	public void followThenUnfollowThem() throws Exception {
		final PersonalCenterActivity page = openHongsPage();
		// Tapping follow opens a dialog whose view with id 0 confirms; the page then sets isCare
		// once the server has the follow.
		assertEquals(View.VISIBLE, page.findViewById(R.id.person_add_concern).getVisibility());
		page.findViewById(R.id.person_add_concern).performClick();
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.account.follows(ming, hong) && page.isCare;
			}
		});

		page.findViewById(R.id.person_add_concern).performClick();
		// With the follow in place the dialog's title becomes the unfollow prompt.
		assertEquals("取消关注", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title));
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !page.isCare;
			}
		});
		assertFalse(server.account.follows(ming, hong));
		// Unfollowing removes only 小明's follow of 小红; hers of him stays.
		assertTrue(server.account.follows(hong, ming));
	}

	@Test
	public void theirPageStillActsForThemAfterAFansPageOpenedFromIt() throws Exception {
		// 小明 follows 阿花, so 阿花's page must show isCare once loaded.
		server.account.follow(ming, hua);
		PersonalCenterActivity page = openHongsPage();
		XListView list = (XListView) page.findViewById(R.id.lv_person_content);
		page.findViewById(R.id.tv_personal_fans_num).performClick();
		waitFor(rowsAre(list, 1));
		rows(list).getView(0, null, list).performClick();
		// The fan row opens another PersonalCenterActivity for 阿花, built from the intent 小红's page
		// started.
		final PersonalCenterActivity huas = open(shadowOf(page).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return huas.isCare; // 小明 follows 阿花
			}
		});
		huas.finish();

		// Back on 小红's page, the dialog still offers a follow, and confirming it must record the
		// follow of 小红, not of 阿花.
		page.findViewById(R.id.person_add_concern).performClick();
		assertEquals("关注", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title));
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.account.follows(ming, hong);
			}
		});
	}
}
