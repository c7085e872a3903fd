/*
 * Walks the forum's topic screens end to end against the StandInServer: the topics home, the hot
 * list, a topic page, posting topics and discussions, one discussion's likes, saves and comments,
 * and a topic's photo wall. storeTopics() seeds a fresh server before each test with two users,
 * two topics and three discussions, and topicsHome() logs in as the reader and hands TopicActivity
 * the extras it reads. Because the screens load over the network, assertions wait through waitFor,
 * waitForCount and waitForText instead of checking at once, and closeScreens() runs after every
 * test.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.ForumTestSupport.count;
import static com.dalvodor.activity.ForumTestSupport.devicePictures;
import static com.dalvodor.activity.ForumTestSupport.png;
import static com.dalvodor.activity.ForumTestSupport.row;
import static com.dalvodor.activity.ForumTestSupport.started;
import static com.dalvodor.activity.ForumTestSupport.text;
import static com.dalvodor.activity.ForumTestSupport.toastSays;
import static com.dalvodor.activity.ForumTestSupport.waitForCount;
import static com.dalvodor.activity.ForumTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvodor.bean.HotTopic;
import com.dalvodor.imgpicker.PickImageAdapter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import standin.ForumCalls.Discussion;
import standin.ForumCalls.Topic;
import standin.StandInServer;
import standin.StandInServer.User;

/** Topics: hot topics, a topic's page, following and searching, new topics and discussions, one discussion, the photo wall. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private User author, reader;
	private Topic cats, dogs;
	private Discussion fish;

	@Before
	public void storeTopics() throws Exception {
		server = freshServer();
		author = server.addUser("13800000001", "小明", "secret1");
		reader = server.addUser("13800000002", "小红", "secret2");
		server.addChatType("猫咪");
		// cats gets a picture and 5 visits, dogs none, so the topic page header has known values
		// to check.
		cats = server.forum.addTopic("猫咪日常", "晒猫", png(0xffaa00));
		cats.visit = 5;
		dogs = server.forum.addTopic("狗狗训练", "教狗狗坐下", null);
		// The author writes all three discussions; fish is added before the other cats discussion,
		// so it is older and lists second, and the reader follows only dogs.
		fish = server.forum.addDiscussion(author, cats, "今天吃了鱼", png(0xff0000), png(0x00ff00), png(0x0000ff));
		server.forum.addDiscussion(author, cats, "睡了一天");
		server.forum.addDiscussion(author, dogs, "学会握手了");
		dogs.cares.add(reader.id);
	}

	/** A topic as the app's HotTopic reads it. */
	private HotTopic bean(Topic t) {
		// Gson fills only id, title and image_url; backslashes in the title are doubled so the
		// JSON text parses back to the same title.
		return new Gson().fromJson("{\"id\":" + t.id + ",\"title\":\"" + t.title.replace("\\", "\\\\")
				+ "\",\"image_url\":\"" + t.image_url + "\"}", HotTopic.class);
	}

	/** The topics home, with the extras its code reads: the hot topic and two of the user's. */
	private TopicActivity topicsHome() throws Exception {
		// Logs in as the reader, the user who follows dogs.
		loginAs("13800000002", "secret2");
		Intent intent = new Intent(app(), TopicActivity.class);
		intent.putExtra("hot_title", "猫咪日常");
		intent.putExtra("myTitle1", "狗狗训练");
		intent.putExtra("myTitle2", "猫咪日常");
		// Extras are Serializable ArrayLists: the hot list holds cats, the user's list holds dogs
		// then cats, matching the title extras.
		intent.putExtra("hotTopic", (Serializable) new ArrayList<HotTopic>(Arrays.asList(bean(cats))));
		intent.putExtra("myTopic", (Serializable) new ArrayList<HotTopic>(Arrays.asList(bean(dogs), bean(cats))));
		return open(intent);
	}

	/** Opens the topic page from the hot topics list. */
	private TopicInfoActivity catsPage(TopicActivity home) throws Exception {
		// ly_top032 opens the hot topics list; its rows arrive over the network, so the wait ends
		// once both topics are shown.
		home.findViewById(R.id.ly_top032).performClick();
		HotTopicActivity hot = open(started(home, HotTopicActivity.class));
		final ListView list = (ListView) hot.findViewById(R.id.lv_hot_content);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(list) >= 2;
			}
		});
		// cats comes first and counts its two discussions; spaces are stripped because only the
		// number and label are checked.
		assertEquals("#猫咪日常#", text(row(list, 0), R.id.tv_hot_title));
		assertEquals("2讨论", text(row(list, 0), R.id.tv_hot_comment).replace(" ", ""));
		row(list, 0).performClick();
		return open(started(hot, TopicInfoActivity.class));
	}

	@Test
	public void hotTopicsATopicsPageFollowingItAndSearchingTopicsByTitle() throws Exception {
		TopicActivity home = topicsHome();
		ListView followed = (ListView) home.findViewById(R.id.list_top);
		// Only dogs is followed, so the followed list holds its single discussion.
		waitForCount(followed, 1);
		assertEquals("学会握手了", text(row(followed, 0), R.id.tv_topic_invitation_con));

		TopicInfoActivity page = catsPage(home);
		View header = page.getWindow().getDecorView();
		assertEquals("#猫咪日常#", text(header, R.id.tv_topicinfo_name));
		assertEquals("晒猫", text(header, R.id.ly_topicinfo_content));
		// Visits show the seeded 5 and follows start at 0, since only dogs has a follower.
		assertEquals("5", text(header, R.id.tv_topicinfo_visit));
		assertEquals("0", text(header, R.id.tv_topicinfo_care));
		ListView discussions = (ListView) page.findViewById(R.id.list_topicinfo);
		waitForCount(discussions, 2);
		// Newest first: the later of the two cats discussions heads the list.
		assertEquals("睡了一天", text(row(discussions, 0), R.id.tv_topic_invitation_con));
		waitForText(header, R.id.tv_topic_care, "关注");
		// The follow toggle flips the label and adds the reader's id to cats.cares on the server.
		page.findViewById(R.id.ly_topicinfo_attention).performClick();
		waitForText(header, R.id.tv_topic_care, "取消关注");
		assertTrue(cats.cares.contains(reader.id));

		((EditText) home.findViewById(R.id.et_topic_search)).setText("不存在的话题");
		home.findViewById(R.id.iv_topic_search).performClick();
		toastSays("不存在此话题");
		((EditText) home.findViewById(R.id.et_topic_search)).setText("狗狗训练");
		home.findViewById(R.id.iv_topic_search).performClick();
		Intent found = started(home, TopicInfoActivity.class);
		assertEquals(String.valueOf(dogs.id), found.getStringExtra("topic_id"));
	}

	@Test
	public void startATopicAndADiscussionInAnother() throws Exception {
		TopicActivity home = topicsHome();
		// right_img opens the release screen with no topic set, which posts a new topic together
		// with its first discussion and then finishes.
		home.findViewById(R.id.right_img).performClick();
		final ReleaseContentActivity newTopic = open(started(home, ReleaseContentActivity.class));
		((EditText) newTopic.findViewById(R.id.ed_release_title)).setText("兔子");
		((EditText) newTopic.findViewById(R.id.ed_release_content)).setText("我家兔子会跳");
		newTopic.findViewById(R.id.tv_release_send).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return newTopic.isFinishing();
			}
		});
		Topic rabbits = server.forum.topics.get(2);
		// The server keeps text escaped, so it is unescaped before comparing.
		assertEquals("兔子", standin.StandInServer.unescape(rabbits.title));
		Discussion first = server.forum.discussions.get(3);
		assertEquals(rabbits.id, first.topicId);
		assertEquals("我家兔子会跳", standin.StandInServer.unescape(first.content));

		TopicInfoActivity page = catsPage(home);
		page.findViewById(R.id.img_topicinfo_release).performClick();
		Intent write = started(page, ReleaseContentActivity.class);
		// From a topic page the release screen gets message_type "2", the discussion form.
		assertEquals("2", write.getStringExtra("message_type"));
		final ReleaseContentActivity discussion = open(write);
		((EditText) discussion.findViewById(R.id.ed_release_content)).setText("猫咪也爱吃鱼");
		discussion.findViewById(R.id.tv_release_send).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return discussion.isFinishing();
			}
		});
		// onRefresh() is called directly to reload; the wait ends when the list has three rows
		// with the new discussion on top.
		page.onRefresh();
		final ListView list = (ListView) page.findViewById(R.id.list_topicinfo);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(list) == 3 && "猫咪也爱吃鱼".equals(text(row(list, 0), R.id.tv_topic_invitation_con));
			}
		});
	}

	@Test
	public void aDiscussionWhosePictureFailsToUploadKeepsItToBeSentAgain() throws Exception {
		loginAs("13800000002", "secret2");
		// The static picked-image list is set as the picker would leave it, holding one picture
		// file saved under the cache directory.
		PickImageAdapter.mSelectedImage = new LinkedList<String>(
				devicePictures(new File(app().getCacheDir(), "picked"), 0xff0000)); // as the picker leaves it
		Intent write = new Intent(app(), ReleaseContentActivity.class).putExtra("message_type", "2")
				.putExtra("topic_id", String.valueOf(cats.id)).putExtra("topic_name", "猫咪日常");
		final ReleaseContentActivity discussion = open(write);
		((EditText) discussion.findViewById(R.id.ed_release_content)).setText("猫咪的照片");
		discussion.findViewById(R.id.tv_release_send).performClick();
		// The discussion row reaches the server first; only then is the network cut, so the
		// picture upload that follows fails.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.forum.discussions.size() == 4;
			}
		});
		// networkDown() returns what networkUp() needs, and the finally brings the network back
		// even if the toast never appears.
		String port = ForumTestSupport.networkDown();
		try {
			toastSays("发布话题失败");
		} finally {
			ForumTestSupport.networkUp(port);
		}
		// After the failure the loading view is hidden and the picture stays selected for the next
		// send.
		assertEquals(View.GONE, discussion.findViewById(R.id.inc_loading1).getVisibility());
		assertEquals(1, PickImageAdapter.mSelectedImage.size());

		// Resending succeeds, and the fifth stored discussion carries the one picture.
		discussion.findViewById(R.id.tv_release_send).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return discussion.isFinishing();
			}
		});
		assertEquals(1, server.forum.discussions.get(4).images.size());
	}

	@Test
	public void openADiscussionLikeSaveAndCommentOnIt() throws Exception {
		TopicInfoActivity page = catsPage(topicsHome());
		ListView list = (ListView) page.findViewById(R.id.list_topicinfo);
		waitForCount(list, 2);
		// Row 1 is fish, the older cats discussion, whose three pictures make the third picture
		// view visible.
		row(list, 1).performClick();
		TopicMessageActivity talk = open(started(page, TopicMessageActivity.class));
		View screen = talk.getWindow().getDecorView();
		assertEquals("今天吃了鱼", text(screen, R.id.tv_topmessage_content));
		assertEquals(View.VISIBLE, talk.findViewById(R.id.iv_topmessage_add_pic_2).getVisibility());

		waitForText(screen, R.id.tv_topmessage_like, "点赞");
		// Like and save each toggle on the server, checked at the end through fish.greats and
		// fish.saves.
		talk.findViewById(R.id.cb_topmessage_ly1).performClick();
		waitForText(screen, R.id.tv_topmessage_like, "取消点赞");
		talk.findViewById(R.id.cb_topmessage_ly3).performClick();
		waitForText(screen, R.id.tv_topmessage_collect, "取消收藏");
		talk.findViewById(R.id.cb_topmessage_ly2).performClick();
		((EditText) talk.findViewById(R.id.ed_topmessage_content_comment)).setText("看起来很好吃");
		// Sending the comment raises the count label to (1) and adds one comment view beneath the
		// discussion.
		talk.findViewById(R.id.send_topmessage_comment).performClick();
		waitForText(screen, R.id.tv_topmessage_comment_count, "(1)");
		final LinearLayout comments = (LinearLayout) talk.findViewById(R.id.ll_topmessage_comment);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getChildCount() == 1;
			}
		});
		assertEquals("看起来很好吃", text(comments.getChildAt(0), R.id.tv_comment_content));
		assertTrue(fish.greats.contains(reader.id));
		assertTrue(fish.saves.contains(reader.id));
	}

	@Test
	public void thePhotoWallOfATopicShowsItsPicturesAndOpensOne() throws Exception {
		TopicInfoActivity page = catsPage(topicsHome());
		// The wall receives the topic id as a string extra and shows fish's three pictures.
		page.findViewById(R.id.ly_topicinfo015).performClick();
		Intent wallIntent = started(page, PhotoWallActivity.class);
		assertEquals(String.valueOf(cats.id), wallIntent.getStringExtra("id"));
		PhotoWallActivity wall = open(wallIntent);
		GridView grid = (GridView) wall.findViewById(R.id.photo_wall);
		waitForCount(grid, 3);
		// Tapping the third picture starts the pager at index 2 with all three urls, the last
		// ending with fish's third image path.
		row(grid, 2).findViewById(R.id.photo).performClick();
		Intent pager = started(wall, ImagePagerActivity.class);
		assertEquals(2, pager.getIntExtra("image_index", -1));
		String[] urls = pager.getStringArrayExtra("image_urls");
		assertEquals(3, urls.length);
		assertTrue(urls[2].endsWith(fish.images.get(2)));
		open(pager);
	}
}
