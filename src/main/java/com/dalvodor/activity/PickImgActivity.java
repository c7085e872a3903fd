/*
 * Image picker: a background thread queries the media store for jpeg and png files, groups their
 * file names by parent folder into dirImages, then posts message 1 so the main thread shows the
 * folder holding the most images. The folder button opens a popup list of all folders, and
 * choosing one swaps the grid's adapter. The selection is kept in the static
 * PickImageAdapter.mSelectedImage, so confirming only returns RESULT_OK with no data. imgPicCount
 * is static as well and is reset from the "img_count" extra on every launch.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvodor.imgpicker.PickImageAdapter;
import com.dalvodor.imgpicker.PickImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选择图片：按文件夹显示设备上的图片，选中的图片完整路径留在
 * PickImageAdapter.mSelectedImage 中，最多 imgPicCount 张（extra "img_count"，默认 9 张）
 */
public class PickImgActivity extends Activity implements View.OnClickListener {

	/** 本次最多可选的图片数 */
	public static int imgPicCount = 9;

	private GridView mGridView;
	private TextView tvChooseDir;
	private TextView tvCount;
	private PopupWindow dirPopup;
	/** 文件夹路径 -> 其中图片的文件名，按媒体库中的顺序 */
	private Map<String, List<String>> dirImages = new LinkedHashMap<String, List<String>>();
	private String currentDir;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				showDir(biggestDir());
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_img);
		// Defaults to 9 when absent; being static, the value stays until the next launch sets it.
		imgPicCount = getIntent().getIntExtra("img_count", 9);
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText("选择图片");
		ImageView back = (ImageView) findViewById(R.id.back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.id_gridView);
		tvChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		tvChooseDir.setOnClickListener(this);
		tvCount = (TextView) findViewById(R.id.tv_pick_count);
		// Starts from the size of the shared selection, so images picked earlier are already
		// counted.
		tvCount.setText(PickImageAdapter.mSelectedImage.size() + "/" + imgPicCount);
		findViewById(R.id.btn_pick_confirm).setOnClickListener(this);
		// The query runs off the main thread; views are touched only after the handler receives
		// message 1.
		new Thread() {
			@Override
			public void run() {
				scanImages();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/** 查询媒体库中的 jpeg/png 图片，按所在文件夹归类 */
	private void scanImages() {
		// Sorted by DATE_MODIFIED ascending, so each folder's names run oldest first, and the
		// LinkedHashMap keeps folders in the order their first image appears.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);
		// With no cursor dirImages stays empty, yet message 1 is still sent and showDir shows the
		// no-images text.
		if (cursor == null) {
			return;
		}
		Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				File file = new File(path);
				File parent = file.getParentFile();
				// Rows whose file is gone or has no parent folder are skipped, so every folder
				// list holds only existing files.
				if (parent == null || !file.exists()) {
					continue;
				}
				List<String> names = found.get(parent.getAbsolutePath());
				if (names == null) {
					names = new ArrayList<String>();
					found.put(parent.getAbsolutePath(), names);
				}
				names.add(file.getName());
			}
		} finally {
			cursor.close();
		}
		// Built in a local map and merged under the lock in one step, so a reader never sees a
		// half-filled map.
		synchronized (dirImages) {
			dirImages.putAll(found);
		}
	}

	private String biggestDir() {
		String biggest = null;
		int max = -1;
		synchronized (dirImages) {
			for (Map.Entry<String, List<String>> e : dirImages.entrySet()) {
				// Strict greater-than lets ties go to the folder met first: for folders with 4, 7
				// and 7 images, the first folder with 7 wins.
				if (e.getValue().size() > max) {
					max = e.getValue().size();
					biggest = e.getKey();
				}
			}
		}
		return biggest;
	}

	private void showDir(String dir) {
		// null comes from biggestDir when no folder was found.
		if (dir == null) {
			tvChooseDir.setText("没有图片");
			return;
		}
		currentDir = dir;
		List<String> names = dirImages.get(dir);
		tvChooseDir.setText(new File(dir).getName());
		mGridView.setAdapter(new PickImageAdapter(this, names, R.layout.grid_item, dir, tvCount));
	}

	private void showDirPopup() {
		// An empty key set means the scan found nothing, and no popup is shown.
		final List<String> dirs = new ArrayList<String>(dirImages.keySet());
		if (dirs.isEmpty()) {
			return;
		}
		View content = LayoutInflater.from(this).inflate(R.layout.list_dir, null);
		ListView lvDirs = (ListView) content.findViewById(R.id.id_list_dir);
		lvDirs.setAdapter(new DirAdapter(this, dirs));
		lvDirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(dirs.get(position));
				dirPopup.dismiss();
			}
		});
		dirPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getResources().getDisplayMetrics().heightPixels * 0.7), true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		dirPopup.setBackgroundDrawable(new ColorDrawable(0));
		dirPopup.setOutsideTouchable(true);
		dirPopup.setAnimationStyle(R.style.anim_popup_dir);
		dirPopup.showAsDropDown(findViewById(R.id.id_bottom_ly), 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.id_choose_dir:
			showDirPopup();
			break;
		case R.id.btn_pick_confirm:
			// No data is returned; the chosen paths are read from PickImageAdapter.mSelectedImage.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/** 文件夹列表：第一张图片、文件夹名与图片数 */
	private class DirAdapter extends BaseAdapter {
		private Context context;
		private List<String> dirs;

		DirAdapter(Context context, List<String> dirs) {
			this.context = context;
			this.dirs = dirs;
		}

		@Override
		public int getCount() {
			return dirs.size();
		}

		@Override
		public Object getItem(int position) {
			return dirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_dir_item, parent, false);
			}
			String dir = dirs.get(position);
			List<String> names = dirImages.get(dir);
			ImageView iv = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
			// The placeholder is set first because a recycled row may still show another folder's
			// image.
			iv.setImageResource(R.drawable.pic_dir);
			// Every folder list has at least one name, because scanImages creates a list only
			// while adding a name, so get(0) always exists.
			PickImageLoader.getInstance(3, PickImageLoader.Type.LIFO).loadImage(
					dir + "/" + names.get(0), iv);
			TextView tv = (TextView) convertView.findViewById(R.id.id_dir_item_name);
			tv.setText(new File(dir).getName() + "（" + names.size() + "张）");
			return convertView;
		}
	}
}
