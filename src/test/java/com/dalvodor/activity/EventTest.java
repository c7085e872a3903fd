/*
 * Drives the event screens under Robolectric against a fresh StandInServer holding seven events
 * and one logged-in user. The list screen loads a first page of five rows, and its footer loads
 * the other two. A row opens ActivitiesInfoActivity, whose like, save and comment controls write
 * to the server's event records. The static helpers open the list or a fully loaded event page and
 * poll the views, because the screens fill them from background calls. Each test then checks both
 * what the views show and what the server stored.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvodor.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.EventCalls;
import standin.StandInServer;

/** The events: the list page by page, an event's page, its likes, saves and comments. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Both are reassigned before every test by storeEvents; user is the logged-in account whose id
	 * the like and save checks look for in the stored event.
	 */
	private StandInServer server;
	private StandInServer.User user;

	@Before
	public void storeEvents() throws Exception {
		server = freshServer();
		user = server.addUser("13800000005", "小红", "secret5");
		// Every field carries the index, so a row or page can be matched to its event: event i
		// gets name 活动i, address 公园i, title 遛狗大会i and image paths ending in i, with the small path
		// last.
		for (int i = 1; i <= 7; i++) {
			server.events.addEvent("活动" + i, "公园" + i, "遛狗大会" + i, "一起遛狗", "自带牵引绳",
					"2026-06-0" + i + " 09:30:00.0", "img/event" + i + ".jpg", "img/e" + i + "_sm.jpg");
		}
		// Login comes only after the store is filled, and no screen exists yet; each test builds
		// its own screens.
		loginAs("13800000005", "secret5");
	}

	/** The rows the list shows (without its header and footer). */
	static ListAdapter rows(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter for the header and footer views,
		// and unwrapping keeps index 0 on the first event; the cast throws if the adapter is ever
		// unwrapped.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds and sets up the list screen, then blocks until the unwrapped adapter holds exactly
	 * rows items; with seven stored events the first load gives 5, so callers pass 5.
	 */
	static ActivitiesActivity openList(final int rows) throws Exception {
		final ActivitiesActivity events = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
		final XListView list = (XListView) events.findViewById(R.id.list_activity);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).getCount() == rows;
			}
		});
		return events;
	}

	/** Taps the row at i and opens the event page it starts, loaded. */
	static ActivitiesInfoActivity openEvent(ActivitiesActivity events, int i) throws Exception {
		XListView list = (XListView) events.findViewById(R.id.list_activity);
		// getView with a null convertView inflates a fresh row bound to item i, and clicking its
		// ly_activity_all child starts the event page as an intent that waitForStart collects.
		rows(list).getView(i, null, list).findViewById(R.id.ly_activity_all).performClick();
		Intent intent = waitForStart(events);
		final ActivitiesInfoActivity page = open(intent);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page counts as loaded only when the name is filled and the comment status
				// has left its loading text, so no assertion reads half-filled views.
				return text(page, R.id.tv_activityinfo_name).length() > 0
						&& !text(page, R.id.tv_comment_loading1).equals("正在加载...");
			}
		});
		return page;
	}

	/**
	 * Both overloads cast to TextView, so id must name a TextView or subclass; a missing id throws
	 * NullPointerException instead.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the view shows exactly text; used after taps whose results arrive from
	 * background calls.
	 */
	static void waitText(final android.app.Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	@Test
	public void listsEventsPageByPageAndOpensOne() throws Exception {
		ActivitiesActivity events = openList(5);
		assertEquals("活动", text(events, R.id.title_tv));
		XListView list = (XListView) events.findViewById(R.id.list_activity);
		View row = rows(list).getView(1, null, list);
		assertEquals("遛狗大会2", ((TextView) row.findViewById(R.id.tv_at_title)).getText().toString());
		// Row 1 is the second event, and its time shows the stored value without the trailing
		// ".0".
		assertEquals("2026-06-02 09:30:00", ((TextView) row.findViewById(R.id.tv_at_time)).getText().toString());
		assertEquals("公园2", ((TextView) row.findViewById(R.id.tv_at_address)).getText().toString());

		// The footer loads the next page; the count goes from 5 to 7 because only two events
		// remain.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).getCount() == 7;
			}
		});

		// Index 6 is the last row, event 7; its page shows only the date part of the stored time
		// and no comments yet.
		ActivitiesInfoActivity page = openEvent(events, 6);
		assertEquals("活动7", text(page, R.id.tv_activityinfo_name));
		assertEquals("公园7", text(page, R.id.tv_activityinfo_address));
		assertEquals("2026-06-07", text(page, R.id.tv_activityinfo_time));
		assertEquals("遛狗大会7", text(page, R.id.tv_activityinfo_title));
		assertEquals("一起遛狗", text(page, R.id.tv_activityinfo_content));
		assertEquals("自带牵引绳", text(page, R.id.tv_activityinfo_rule));
		assertEquals("(0)", text(page, R.id.tv_activityinfo_commentcount));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_info_imgs).getVisibility());

		page.findViewById(R.id.iv_add_pic_0).performClick();
		Intent photos = waitForStart(page);
		assertEquals(ImagePagerActivity.class.getName(), photos.getComponent().getClassName());
		// The pager receives the event's small-image path as its first URL, not the large one.
		assertEquals("img/e7_sm.jpg", photos.getStringArrayExtra("image_urls")[0]);
	}

	@Test
	public void likesSavesAndCommentsOnAnEventAndTheCountsFollow() throws Exception {
		// The server's own record of the first event; its likes and saves sets are read directly
		// after the taps.
		EventCalls.Event stored = server.events.events.get(0);
		ActivitiesInfoActivity page = openEvent(openList(5), 0);
		assertEquals("点赞", text(page, R.id.tv_like1));
		assertEquals("收藏", text(page, R.id.tv_collect1));

		// aa_ly1 toggles like and aa_ly3 toggles save; the stored sets are checked only after both
		// labels have flipped.
		page.findViewById(R.id.aa_ly1).performClick();
		waitText(page, R.id.tv_like1, "取消点赞");
		page.findViewById(R.id.aa_ly3).performClick();
		waitText(page, R.id.tv_collect1, "取消收藏");
		assertTrue(stored.likes.contains(user.id));
		assertTrue(stored.saves.contains(user.id));

		// aa_ly2 reveals the comment bar; sending must raise the count to (1), add one row with
		// the user's name and text, and switch the status line to its end-of-comments text.
		page.findViewById(R.id.aa_ly2).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ly_activity002).getVisibility());
		((EditText) page.findViewById(R.id.ed_activity_comment)).setText("我带金毛去");
		page.findViewById(R.id.send_comment1).performClick();
		waitText(page, R.id.tv_activityinfo_commentcount, "(1)");
		final LinearLayout comments = (LinearLayout) page.findViewById(R.id.ll_comment1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getChildCount() == 1;
			}
		});
		assertEquals("小红", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment_username)).getText().toString());
		assertEquals("我带金毛去", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment_content)).getText().toString());
		assertEquals("没有更多评论了", text(page, R.id.tv_comment_loading1));

		// opened again, the page shows what the user did; a second tap takes the like back
		ActivitiesInfoActivity again = openEvent(openList(5), 0);
		// A fresh list and page read the state back from the server, which shows it was stored and
		// not only drawn.
		waitText(again, R.id.tv_like1, "取消点赞");
		assertEquals("取消收藏", text(again, R.id.tv_collect1));
		assertEquals("(1)", text(again, R.id.tv_activityinfo_commentcount));
		again.findViewById(R.id.aa_ly1).performClick();
		waitText(again, R.id.tv_like1, "点赞");
		// Taking the like back empties the likes set but leaves the save in place.
		assertTrue(stored.likes.isEmpty());
		assertTrue(stored.saves.contains(user.id));
	}
}
