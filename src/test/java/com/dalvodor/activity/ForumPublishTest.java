/*
 * Publishes posts through the editor, the picture picker and the category screen, using a fresh
 * server and pictures written to the device's camera folder and listed by MediaStoreStandIn. Picks
 * live in the static PickImageAdapter.mSelectedImage: the picker fills it, the editor reads it and
 * the category screen uploads from it, so each test starts with it empty. Results between screens
 * are handed over by hand with receiveResult, because each screen is opened on its own. The
 * category screen stores the post before its pictures, and a failed upload must leave the picks in
 * place for another try.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.app;
import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.ForumTestSupport.chooseInDialog;
import static com.dalvodor.activity.ForumTestSupport.chosen;
import static com.dalvodor.activity.ForumTestSupport.count;
import static com.dalvodor.activity.ForumTestSupport.devicePictures;
import static com.dalvodor.activity.ForumTestSupport.forumTab;
import static com.dalvodor.activity.ForumTestSupport.row;
import static com.dalvodor.activity.ForumTestSupport.started;
import static com.dalvodor.activity.ForumTestSupport.text;
import static com.dalvodor.activity.ForumTestSupport.toastSays;
import static com.dalvodor.activity.ForumTestSupport.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodor.activity.ForumTestSupport.MediaStoreStandIn;
import com.dalvodor.imgpicker.PickImageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ForumCalls.Post;
import standin.StandInServer;
import standin.StandInServer.ChatType;

/** Publishing a post with pictures picked from the device, and the rules of picking and of the category. */
@RunWith(RobolectricTestRunner.class)
public class ForumPublishTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private StandInServer server;
	private ChatType cats;
	/**
	 * Absolute paths of the three device pictures, in the order the picker grid lists them.
	 */
	private List<String> pictures;

	@Before
	public void storeUserAndPictures() throws Exception {
		server = freshServer();
		server.addUser("13800000002", "小红", "secret2");
		// Two categories, so picking one chip is a real choice; cats keeps the one the posts are
		// filed under.
		server.addChatType("狗狗");
		cats = server.addChatType("猫咪");
		// Static and shared by every screen and every test, so it is replaced before each test.
		PickImageAdapter.mSelectedImage = new LinkedList<String>();
		MediaStoreStandIn.pictures.clear();
		// Registers MediaStoreStandIn under the media authority, so the picker's image query reads
		// the pictures written below.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// Three files, each of a different colour, which the picker grid must show as three cells.
		pictures = devicePictures(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"),
				0xff0000, 0x00ff00, 0x0000ff);
	}

	private ReleaseContentActivity editor() {
		// Created and set up here directly instead of through open, with message_type given as a
		// String.
		Intent intent = new Intent(app(), ReleaseContentActivity.class).putExtra("message_type", "0");
		return Robolectric.buildActivity(ReleaseContentActivity.class, intent).setup().get();
	}

	/** Opens the picker from the editor's add button. */
	private PickImgActivity picker(ReleaseContentActivity release, Intent[] pick) throws Exception {
		// The add button opens a choice dialog: row 0 leads to the picker, and row 1 starts the
		// intent that aCancelledPhotoAddsNoPicture cancels.
		release.findViewById(R.id.iv_add_pic_0).performClick();
		chooseInDialog(0);
		// The intent is handed back through pick, so the caller can later deliver the picker's
		// result to the editor.
		pick[0] = started(release, PickImgActivity.class);
		PickImgActivity picker = open(pick[0]);
		waitForCount((GridView) picker.findViewById(R.id.id_gridView), 3);
		return picker;
	}

	private static void tapPicture(PickImgActivity picker, int i) {
		GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
		row(grid, i).findViewById(R.id.id_item_image).performClick();
	}

	/** The category chip with this name, once SelectTypeActivity has laid them out. */
	private static TextView chip(final SelectTypeActivity select, final String name) throws Exception {
		// A one-element holder, because the anonymous Callable can only read final locals and must
		// still hand the found chip out.
		final TextView[] found = new TextView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searched again on every poll, because the chips appear only once the category
				// list has loaded.
				found[0] = find((ViewGroup) select.findViewById(R.id.container), name);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Depth-first: each child is tested as a TextView before its own children are searched, the
	 * first match in layout order wins, and null comes back when nothing matches.
	 */
	private static TextView find(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
			if (v instanceof ViewGroup) {
				TextView t = find((ViewGroup) v, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void publishAPostWithTwoPicturesPickedFromTheDevice() throws Exception {
		MainActivity tabs = forumTab("13800000002", "secret2");
		ReleaseContentActivity release = editor();
		((EditText) release.findViewById(R.id.ed_release_title)).setText("第一次发帖");
		((EditText) release.findViewById(R.id.ed_release_content)).setText("两张照片");
		Intent[] pick = new Intent[1];
		PickImgActivity picker = picker(release, pick);
		// Two of the three cells are picked; with no img_count extra, the counter's limit reads 9.
		tapPicture(picker, 0);
		tapPicture(picker, 2);
		assertEquals("2/9", text(picker.getWindow().getDecorView(), R.id.tv_pick_count));
		picker.findViewById(R.id.btn_pick_confirm).performClick();
		assertEquals(true, picker.isFinishing());
		// The picker has finished and left its picks in the static list; the result reaches the
		// editor with no data.
		shadowOf(release).receiveResult(pick[0], Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, release.findViewById(R.id.iv_add_pic_1).getVisibility());
		assertEquals(View.VISIBLE, release.findViewById(R.id.iv_add_pic_2).getVisibility()); // the add button

		// Sending from the editor opens the category screen instead of storing the post.
		release.findViewById(R.id.tv_release_send).performClick();
		Intent choose = started(release, SelectTypeActivity.class);
		final SelectTypeActivity select = open(choose);
		chip(select, "猫咪").performClick();
		select.findViewById(R.id.img_select_enter).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return select.isFinishing();
			}
		});
		// Result code 4 from the category screen makes the editor finish as well.
		shadowOf(release).receiveResult(choose, 4, null);
		assertEquals(true, release.isFinishing());

		// The newest stored post, filed under the chosen category.
		final Post post = server.forum.posts.get(server.forum.posts.size() - 1);
		assertEquals(cats.id, post.chattypeId);
		// The pictures are uploaded after the post is stored, so their arrival is polled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return post.images.size() == 2;
			}
		});
		chosen(tabs).onRefresh();
		final ListView list = (ListView) tabs.findViewById(R.id.chosen_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// One row, because this is the only post on the server.
				return count(list) == 1;
			}
		});
		View row = row(list, 0);
		assertEquals("第一次发帖", text(row, R.id.tv_invitation_title));
		assertEquals("两张照片", text(row, R.id.tv_invitation_con));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pic_2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_pic_3).getVisibility());
	}

	@Test
	public void thePickerKeepsToItsLimitAndAPostNeedsExactlyOneCategory() throws Exception {
		forumTab("13800000002", "secret2");
		// img_count caps the picks at 2, which the counter below shows as 1/2.
		Intent limited = new Intent(app(), PickImgActivity.class).putExtra("img_count", 2);
		PickImgActivity picker = open(limited);
		waitForCount((GridView) picker.findViewById(R.id.id_gridView), 3);
		tapPicture(picker, 0);
		tapPicture(picker, 1);
		// The third tap goes over the limit: it is refused with a toast, and the picks stay the
		// first two in the order they were tapped.
		tapPicture(picker, 2);
		toastSays("添加图片不能超过2张");
		assertEquals(pictures.subList(0, 2), PickImageAdapter.mSelectedImage);
		// Tapping a picked cell again unpicks it, leaving only the second picture.
		tapPicture(picker, 0);
		assertEquals("1/2", text(picker.getWindow().getDecorView(), R.id.tv_pick_count));
		assertEquals(pictures.subList(1, 2), PickImageAdapter.mSelectedImage);

		// Opened directly with the title, content and location a post needs, so no editor takes
		// part.
		Intent choose = new Intent(app(), SelectTypeActivity.class).putExtra("titleStr", "标题")
				.putExtra("contentStr", "内容").putExtra("location", "广东湛江");
		SelectTypeActivity select = open(choose);
		TextView dogs = chip(select, "狗狗");
		// Refused with no chip chosen, and again below with two; neither refusal stores a post.
		select.findViewById(R.id.img_select_enter).performClick();
		toastSays("分类不能为空");
		dogs.performClick();
		chip(select, "猫咪").performClick();
		select.findViewById(R.id.img_select_enter).performClick();
		toastSays("只能选择一个分类");
		assertEquals(0, server.forum.posts.size());
	}

	@Test
	public void aCancelledPhotoAddsNoPicture() throws Exception {
		ReleaseContentActivity release = editor();
		release.findViewById(R.id.iv_add_pic_0).performClick();
		// Row 1 of the choice dialog starts the intent that is awaited below.
		chooseInDialog(1);
		Intent camera = AppTestSupport.waitForStart(release);
		// A cancelled result must add nothing to the picks and must not show slot 1.
		shadowOf(release).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(0, PickImageAdapter.mSelectedImage.size());
		assertEquals(View.GONE, release.findViewById(R.id.iv_add_pic_1).getVisibility());
	}

	@Test
	public void aPostWhosePicturesFailToUploadKeepsThemToBeSentAgain() throws Exception {
		forumTab("13800000002", "secret2");
		// Filled by hand the way the picker would leave it, so this test needs no picker.
		PickImageAdapter.mSelectedImage.addAll(pictures.subList(0, 2)); // as the picker leaves them
		Intent choose = new Intent(app(), SelectTypeActivity.class).putExtra("titleStr", "标题")
				.putExtra("contentStr", "内容").putExtra("location", "广东湛江");
		final SelectTypeActivity select = open(choose);
		chip(select, "猫咪").performClick();
		select.findViewById(R.id.img_select_enter).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the post itself is stored before the network is taken away.
				return server.forum.posts.size() == 1;
			}
		});
		// Taken away only now, so only the requests that come after the stored post meet it.
		String port = ForumTestSupport.networkDown();
		try {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return select.findViewById(R.id.inc_loading).getVisibility() == View.GONE;
				}
			});
		} finally {
			// Restored in finally, so a failed wait cannot leave later tests without a network.
			ForumTestSupport.networkUp(port);
		}
		// After the failure the loading view hides, yet the screen stays open and the picks are
		// kept.
		assertEquals(false, select.isFinishing());
		assertEquals(pictures.subList(0, 2), PickImageAdapter.mSelectedImage);

		// Sent again: the retry stores a second post, at index 1, and that post gets both
		// pictures.
		select.findViewById(R.id.img_select_enter).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return select.isFinishing();
			}
		});
		assertEquals(2, server.forum.posts.get(1).images.size());
	}
}
