/*
 * Starts the featured list, the category screen and a demo post page straight from intents, after
 * storing one post on a fresh server and logging in, and checks what each one shows and does on a
 * tap. The featured list must load the server's single post and open its detail page. The category
 * grid must lay its names out three to a row. The demo page must take everything it shows from the
 * intent's extras.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.ForumTestSupport.count;
import static com.dalvodor.activity.ForumTestSupport.row;
import static com.dalvodor.activity.ForumTestSupport.started;
import static com.dalvodor.activity.ForumTestSupport.text;
import static com.dalvodor.activity.ForumTestSupport.waitForCount;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StandInServer.User;

/** The forum screens of other versions that nothing starts: they work when started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class ForumOtherScreensTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	@Test
	public void featuredPostsCategoriesAndTheDemoPostOpen() throws Exception {
		StandInServer server = freshServer();
		User author = server.addUser("13800000001", "小明", "secret1");
		server.forum.addPost(author, "精选帖子", "内容");
		loginAs("13800000001", "secret1");

		// A bare intent: the featured list is given no extras and still shows the post stored on
		// the server.
		ChosenActivity featured = open(new Intent(app(), ChosenActivity.class));
		ListView list = (ListView) featured.findViewById(R.id.chosen_list1);
		// Exactly one row, because the server holds only the post stored above; the wait polls
		// until the unwrapped adapter reports it.
		waitForCount(list, 1);
		View post = row(list, 0);
		assertEquals("精选帖子", text(post, R.id.tv_invitation_title));
		post.performClick();
		// started checks that the tap launched a PostDetailActivity, and open then runs that
		// screen so its views can be read.
		PostDetailActivity detail = open(started(featured, PostDetailActivity.class));
		assertEquals("内容", text(detail.getWindow().getDecorView(), R.id.tv_content));

		CategoryActivity categories = open(new Intent(app(), CategoryActivity.class));
		ListView names = (ListView) categories.findViewById(R.id.cate_listview);
		assertEquals(true, count(names) > 0);
		ViewGroup grid = (ViewGroup) categories.findViewById(R.id.ly);
		// a title, then rows of three cells
		((ViewGroup) grid.getChildAt(1)).getChildAt(0).findViewById(R.id.ly_select_item).performClick();
		// The first cell of the first row shows this toast, so the tap reaches the cell's own
		// click handler.
		assertEquals("日历", ShadowToast.getTextOfLatestToast());
		// eight names: two full rows, then a row with the last two
		ViewGroup last = (ViewGroup) grid.getChildAt(3);
		assertEquals(2, last.getChildCount());
		// The last row's second cell holds the eighth and final name.
		assertEquals("跑酷", text(last.getChildAt(1), R.id.text));

		// Every value the page shows is passed as an extra, and times is given as a String like
		// the rest.
		Intent demo = new Intent(app(), DetailedContentActivity.class).putExtra("name", "小明")
				.putExtra("title", "演示帖子").putExtra("content", "演示内容").putExtra("time", "刚刚")
				.putExtra("times", "3");
		DetailedContentActivity shown = open(demo);
		assertEquals("演示帖子", text(shown.getWindow().getDecorView(), R.id.tv_content_invitation_title));
		// cb_ly2 opens the comment panel ly_content002, and a tap on sv_dch hides it again.
		shown.findViewById(R.id.cb_ly2).performClick();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ly_content002).getVisibility());
		shown.findViewById(R.id.sv_dch).performClick();
		assertEquals(View.GONE, shown.findViewById(R.id.ly_content002).getVisibility());
	}
}
