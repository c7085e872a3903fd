/*
 * Robolectric tests of event-screen rules: loading past the end of the list, a page that fails to
 * load being fetched again by the next load, an empty comment being refused, and only five
 * comments shown with a link to the full list. Each test starts with a fresh server, one stored
 * event and a logged-in user, then opens screens through EventTest's helpers and drives the list
 * footer and comment controls directly.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.AppTestSupport.waitForStart;
import static com.dalvodor.activity.EventTest.openEvent;
import static com.dalvodor.activity.EventTest.openList;
import static com.dalvodor.activity.EventTest.rows;
import static com.dalvodor.activity.EventTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalvodor.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.EventCalls;
import standin.StandInServer;

/** The rules the event screens rest on: the end of the list, the five comments shown, refused comments. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private StandInServer.User user;
	private EventCalls.Event event;

	@Before
	public void storeEvent() throws Exception {
		server = freshServer();
		user = server.addUser("13800000007", "小李", "secret7");
		// A single event, so the first list load already reaches the end.
		event = server.events.addEvent("领养日", "广场", "领养代替购买", "现场领养", "需带身份证",
				"2026-07-01 10:00:00.0", "img/adopt.jpg");
		// Logging in here means every test opens the event screens as this user.
		loginAs("13800000007", "secret7");
	}

	/** Taps the list's footer and waits for the load to end. */
	private static void loadMore(final XListView list) throws Exception {
		// A load has ended when the footer hint has text again and its progress bar is no longer
		// visible.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(list, R.id.xlistview_footer_hint_textview).length() > 0
						&& list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != android.view.View.VISIBLE;
			}
		});
	}

	@Test
	public void loadingMoreAtTheEndKeepsTheList() throws Exception {
		ActivitiesActivity events = openList(1);
		final XListView list = (XListView) events.findViewById(R.id.list_activity);
		loadMore(list);
		// Loading past the end leaves the one row in place instead of clearing or duplicating it.
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void aPageThatFailsToLoadIsAskedForAgainByTheNextLoadMore() throws Exception {
		// Five more events make six in all, one more than the five the list is opened with.
		for (int i = 2; i <= 6; i++) {
			server.events.addEvent("活动" + i, "公园", "遛狗", "一起遛狗", "自带牵引绳", "2026-07-0" + i + " 10:00:00.0", "img/e.jpg");
		}
		XListView list = (XListView) openList(5).findViewById(R.id.list_activity);
		// networkDown returns a value that networkUp needs to restore the network; the finally
		// block restores it even if the load throws.
		String port = ForumTestSupport.networkDown();
		try {
			loadMore(list);
		} finally {
			ForumTestSupport.networkUp(port);
		}
		// The failed load keeps the five rows, and the next load fetches that same page and adds
		// the sixth row.
		assertEquals(5, rows(list).getCount());
		loadMore(list);
		assertEquals(6, rows(list).getCount());
	}

	@Test
	public void anEmptyCommentIsRefusedAndMoreThanFiveOpenTheFullList() throws Exception {
		ActivitiesInfoActivity page = openEvent(openList(1), 0);
		page.findViewById(R.id.aa_ly2).performClick();
		((EditText) page.findViewById(R.id.ed_activity_comment)).setText("");
		page.findViewById(R.id.send_comment1).performClick();
		// the refusal changes nothing on screen: give the reply a moment to arrive
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals("(0)", text(page, R.id.tv_activityinfo_commentcount));
		assertEquals(0, event.comments.size());
		page.findViewById(R.id.ll_comment_more1).performClick();
		// With no comments, the more link starts no screen.
		assertNull(shadowOf(page).getNextStartedActivity());

		// Six comments are added straight to the event, escaped as the server stores text.
		for (int i = 1; i <= 6; i++) {
			EventCalls.Comment c = new EventCalls.Comment();
			c.userId = user.id;
			c.content = StandInServer.escape("第" + i + "条");
			event.comments.add(c);
		}
		final ActivitiesInfoActivity again = openEvent(openList(1), 0);
		assertEquals("(6)", text(again, R.id.tv_activityinfo_commentcount));
		assertEquals("查看更多", text(again, R.id.tv_comment_loading1));
		LinearLayout shown = (LinearLayout) again.findViewById(R.id.ll_comment1);
		// Only five are shown, newest first, so 第6条 is at the top and the sixth is reached through
		// the more link.
		assertEquals(5, shown.getChildCount());
		assertEquals("第6条", text(shown.getChildAt(0), R.id.tv_comment_content));

		again.findViewById(R.id.ll_comment_more1).performClick();
		Intent more = waitForStart(again);
		assertEquals(PostCommentMoreActivity.class.getName(), more.getComponent().getClassName());
		// The full list is opened with type "3" and the event's id as "activity_id".
		assertEquals("3", more.getStringExtra("type"));
		assertEquals(String.valueOf(event.id), more.getStringExtra("activity_id"));
	}
}
