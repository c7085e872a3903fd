/*
 * Drives the forum tab against a fresh server that holds six plain posts and one post with two
 * pictures and five comments. Together the tests cover paging, the post page, likes, saves,
 * comments and deletion. Each test logs in through forumTab and reads list rows through
 * ForumTestSupport, which builds each row straight from the adapter. Server state is checked on
 * the stored Post objects themselves, so the objects kept from setup show what the app sent.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.ForumTestSupport.chosen;
import static com.dalvodor.activity.ForumTestSupport.count;
import static com.dalvodor.activity.ForumTestSupport.forumTab;
import static com.dalvodor.activity.ForumTestSupport.png;
import static com.dalvodor.activity.ForumTestSupport.row;
import static com.dalvodor.activity.ForumTestSupport.started;
import static com.dalvodor.activity.ForumTestSupport.text;
import static com.dalvodor.activity.ForumTestSupport.toastSays;
import static com.dalvodor.activity.ForumTestSupport.waitForCount;
import static com.dalvodor.activity.ForumTestSupport.waitForText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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

/** The forum tab's posts: browsing them, one post with its pictures and comments, likes, saves and comments. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Shared by every test, and storePosts rebuilds them before each one, so no test sees another
	 * test's likes, comments or deletions.
	 */
	private StandInServer server;
	private User author, reader;
	private Post cat;

	@Before
	public void storePosts() throws Exception {
		server = freshServer();
		author = server.addUser("13800000001", "小明", "secret1");
		reader = server.addUser("13800000002", "小红", "secret2");
		server.addChatType("猫咪");
		// Stored before the picture post, so that post is the newest and leads the list.
		for (int i = 1; i <= 6; i++) {
			server.forum.addPost(author, "帖子" + i, "内容" + i);
		}
		// With two pictures, a list row shows iv_pic_2 and hides iv_pic_3, and the post page shows
		// iv_add_pic_1 and hides iv_add_pic_2.
		cat = server.forum.addPost(author, "我家的猫", "它很乖", png(0xff0000), png(0x0000ff));
		// Added oldest first, so the post page, which lists comments newest first, opens with the
		// fifth.
		for (int i = 1; i <= 5; i++) {
			server.forum.addComment(author, cat, "评论" + i);
		}
	}

	/** Opens the post of the forum tab whose row has this title. */
	private PostDetailActivity openPost(MainActivity tabs, String title) throws Exception {
		final ListView list = (ListView) tabs.findViewById(R.id.chosen_list);
		// Only the first page is awaited, so the title must be among the rows already loaded; a
		// post on a later page ends in the AssertionError below.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(list) > 0;
			}
		});
		for (int i = 0; i < count(list); i++) {
			View row = row(list, i);
			if (title.equals(text(row, R.id.tv_invitation_title))) {
				row.performClick();
				// The tap on a built row runs the adapter's click handler, which starts the detail
				// screen from the tab activity.
				return open(started(tabs, PostDetailActivity.class));
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void browseRefreshLoadMoreAndOpenAPostWithItsPicturesAndComments() throws Exception {
		MainActivity tabs = forumTab("13800000002", "secret2");
		final ListView list = (ListView) tabs.findViewById(R.id.chosen_list);
		// Seven posts are stored but only five arrive, because the first page holds five.
		waitForCount(list, 5);
		// at rest the list's pull-down header takes no room, and the tab bar has room for its labels
		assertEquals(0, list.getChildAt(0).getHeight());
		CheckedTextView label = (CheckedTextView) tabs.findViewById(R.id.item_name);
		assertTrue(tabs.findViewById(R.id.tab_widget).getHeight() >= label.getCompoundPaddingTop() + label.getTextSize());
		assertEquals("我家的猫", text(row(list, 0), R.id.tv_invitation_title));
		assertEquals("小明", text(row(list, 0), R.id.tv_username));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_pic_2).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_pic_3).getVisibility());

		// Stored straight on the server, so only the refresh below can bring it into the list.
		server.forum.addPost(author, "新帖子", "刚发的");
		chosen(tabs).onRefresh();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Still five rows after the refresh, because it reloads the first page instead of
				// adding to it, and the new post now leads.
				return count(list) == 5 && "新帖子".equals(text(row(list, 0), R.id.tv_invitation_title));
			}
		});
		chosen(tabs).onLoadMore();
		// The first five plus the three older posts left over: all eight now show, with the oldest
		// last at position 7.
		waitForCount(list, 8);
		assertEquals("帖子1", text(row(list, 7), R.id.tv_invitation_title));

		PostDetailActivity post = openPost(tabs, "我家的猫");
		assertEquals("我家的猫", text(post.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("它很乖", text(post.getWindow().getDecorView(), R.id.tv_content));
		// For a two-picture post slot 1 shows and slot 2 hides; the tap below on slot 1 reports
		// index 1.
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_add_pic_1).getVisibility());
		assertEquals(View.GONE, post.findViewById(R.id.iv_add_pic_2).getVisibility());
		final LinearLayout comments = (LinearLayout) post.findViewById(R.id.ll_comment);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page shows five comments, newest first.
				return comments.getChildCount() == 5;
			}
		});
		assertEquals("评论5", text(comments.getChildAt(0), R.id.tv_comment_content));
		assertEquals("小明", text(comments.getChildAt(0), R.id.tv_comment_username));

		post.findViewById(R.id.iv_add_pic_1).performClick();
		Intent pager = started(post, ImagePagerActivity.class);
		// The pager opens at the tapped picture and receives the post's image paths in their
		// stored order.
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertArrayEquals(cat.images.toArray(new String[0]), pager.getStringArrayExtra("image_urls"));
	}

	@Test
	public void likeSaveAndCommentOnAPostThenSeeAllItsComments() throws Exception {
		MainActivity tabs = forumTab("13800000002", "secret2");
		PostDetailActivity post = openPost(tabs, "我家的猫");
		View page = post.getWindow().getDecorView();
		// Waiting for the unliked label first makes sure the page has loaded the reader's like
		// state before the tap.
		waitForText(page, R.id.tv_like, "点赞");
		post.findViewById(R.id.cb_ly1).performClick();
		waitForText(page, R.id.tv_like, "取消点赞");
		waitForText(page, R.id.tv_good_count, "(1)");
		// The like reached the server: the stored post now lists the reader's id.
		assertTrue(cat.greats.contains(reader.id));

		post.findViewById(R.id.cb_ly3).performClick();
		waitForText(page, R.id.tv_collect, "取消收藏");
		// Polled rather than asserted once, which gives the save request time to reach the server.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cat.saves.contains(reader.id);
			}
		});

		post.findViewById(R.id.cb_ly2).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.ly_content002).getVisibility());
		// A send with the box still empty is refused, and the stored comments stay at five.
		post.findViewById(R.id.send_comment).performClick();
		toastSays("评论失败");
		assertEquals(5, cat.comments.size());
		post.findViewById(R.id.cb_ly2).performClick();
		((EditText) post.findViewById(R.id.ed_content_comment)).setText("好可爱");
		post.findViewById(R.id.send_comment).performClick();
		// The count covers all six comments, while the list below still shows only five, now with
		// the new comment first.
		waitForText(page, R.id.tv_comment_count, "(6)");
		final LinearLayout comments = (LinearLayout) post.findViewById(R.id.ll_comment);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getChildCount() == 5 && "好可爱".equals(text(comments.getChildAt(0), R.id.tv_comment_content));
			}
		});
		assertEquals("查看更多", text(page, R.id.tv_comment_loading));

		// the reader's own page, reached through the avatar of her comment: her saved list has the post
		comments.getChildAt(0).findViewById(R.id.img_comment).performClick();
		PersonalCenterActivity mine = open(started(post, PersonalCenterActivity.class));
		mine.findViewById(R.id.ly_person003).performClick();
		ListView saved = (ListView) mine.findViewById(R.id.lv_person_content);
		waitForCount(saved, 1);
		assertEquals("我家的猫", text(row(saved, 0), R.id.tv_invitation_title));
		mine.finish();

		// All the comments come on their own screen: six, newest first, so the reader's comment
		// leads and the first one stored ends at position 5.
		post.findViewById(R.id.ll_comment_more).performClick();
		PostCommentMoreActivity all = open(started(post, PostCommentMoreActivity.class));
		ListView list = (ListView) all.findViewById(R.id.list_more_comment);
		waitForCount(list, 6);
		assertEquals("小红", text(row(list, 0), R.id.tv_comment_username));
		assertEquals("评论1", text(row(list, 5), R.id.tv_comment_content));

		// Opened again, the post shows the reader's like and save; the like can be taken back.
		post.finish();
		// Reopened through the list, so the like and save states now come from the server and not
		// from the finished page.
		PostDetailActivity again = openPost(tabs, "我家的猫");
		View page2 = again.getWindow().getDecorView();
		waitForText(page2, R.id.tv_collect, "取消收藏");
		waitForText(page2, R.id.tv_like, "取消点赞");
		again.findViewById(R.id.cb_ly1).performClick();
		// Taking the like back brings the count to zero and restores the like label.
		waitForText(page2, R.id.tv_good_count, "(0)");
		assertEquals("点赞", text(page2, R.id.tv_like));
	}

	@Test
	public void onlyTheAuthorMayDeleteAPost() throws Exception {
		// Logged in as the author of the seven stored posts.
		MainActivity tabs = forumTab("13800000001", "secret1");
		final ListView list = (ListView) tabs.findViewById(R.id.chosen_list);
		waitForCount(list, 5);
		server.forum.addPost(reader, "别人的帖子", "不能删");
		// The reader's post was stored after login, so only this refresh brings it to the top of
		// the list.
		chosen(tabs).onRefresh();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "别人的帖子".equals(text(row(list, 0), R.id.tv_invitation_title));
			}
		});
		// The delete control is hidden on another user's post and shown on the author's own
		// picture post in row 1.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ly_fourm_del).getVisibility());
		View mine = row(list, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ly_fourm_del).getVisibility());
		mine.findViewById(R.id.ly_fourm_del).performClick();
		// The dialog's left button confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
		toastSays("删除成功");
		// The row leaves the list at once: four rows remain, and the next post moves up to
		// position 1.
		assertEquals(4, count(list));
		assertEquals("帖子6", text(row(list, 1), R.id.tv_invitation_title));
		// Removed on the server too: eight stored posts, less the deleted one, leaves seven.
		assertEquals(null, server.forum.findPost(cat.id));
		assertEquals(7, server.forum.posts.size());
		// the next page joins the list without it
		chosen(tabs).onLoadMore();
		// Two more rows arrive, taking the list from four to six.
		waitForCount(list, 6);
	}
}
