/*
 * Full-screen image browser: the launching intent supplies an array of image addresses and a start
 * index, and each page inflates a layout whose image the shared ImageLoader fills while a progress
 * bar spins. A page-change listener keeps the "position/total" indicator in step with the pager.
 * fullUrl turns relative server paths into absolute addresses before loading.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图：extras image_urls (String[]) 和 image_index (int)，左右滑动切换，显示"当前/总数"。
 * 服务器给的相对路径按图片服务器地址补全；图片由 LocationApplication 初始化的 ImageLoader 加载。
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	/** 图片服务器地址 */
	private static final String BASE_URL = "http://www.app.example/servlet/";

	private ViewPager pager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty array so the adapter and the indicator work with zero
		// pages instead of failing on null.
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0.
		if (index >= 0 && index < urls.length) {
			pager.setCurrentItem(index);
		}
		// Staying on page 0 fires no page change, so the first indicator text is set by hand here.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Positions are 0-based but shown 1-based: page index 2 of 5 images passes 3 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
	}

	/** 完整地址：http 开头的原样使用，其余补上服务器地址 */
	static String fullUrl(String url) {
		// null passes through unchanged, as do addresses that are already absolute http or https.
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// One leading slash is dropped so the join has a single separator: "/img/a.jpg" becomes
		// BASE_URL + "img/a.jpg".
		return BASE_URL + (url.startsWith("/") ? url.substring(1) : url);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its own view, because instantiateItem returns the page it added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Not attached on inflate; the page is added to the container explicitly below.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage(fullUrl(urls[position]), image,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A failed load only hides the spinner; the image view is left without
							// an image.
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Off-screen pages are removed; if the page is needed again it is inflated anew and
			// its image requested again.
			container.removeView((View) object);
		}
	}
}
