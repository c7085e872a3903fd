/*
 * Stores the screen size in StaticData, then sizes three images as equal squares across one row.
 * Each square is a third of the screen width after 35 dp is subtracted, with a 5 dp gap on its
 * right.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.data.StaticData;
import com.dalvodor.utils.DimenUtils;

public class FeedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed);
		// Must run first, because the width below is read back from StaticData.
		init();
		int temP = DimenUtils.dip2px(getApplicationContext(), 35);
		// If 35 dp converts to 105 px on a 1080 px screen, each side is (1080 - 105) / 3 = 325 px.
		int w = (StaticData.getScreenW() - temP) / 3;
		int m = DimenUtils.dip2px(getApplicationContext(), 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		// One params object is shared by all three images, so each gets the same size and right
		// margin.
		params.setMargins(0, 0, m, 0);
		ImageView iv1 = (ImageView) findViewById(R.id.iv_pic_1);
		iv1.setLayoutParams(params);
		ImageView iv2 = (ImageView) findViewById(R.id.iv_pic_2);
		iv2.setLayoutParams(params);
		ImageView iv3 = (ImageView) findViewById(R.id.iv_pic_3);
		iv3.setLayoutParams(params);
	}

	private void initTitleBar() {
		TextView tv = (TextView) findViewById(R.id.title_tv);
		tv.setText("投料");
		ImageView ivb = (ImageView) findViewById(R.id.back_img);
		ivb.setVisibility(View.VISIBLE);
	}

	private void init() {
		new StaticData();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		StaticData.setScreenW(metric.widthPixels); // 屏幕宽度（像素）
		StaticData.setScreenH(metric.heightPixels); // 屏幕高度（像素）
	}
}
