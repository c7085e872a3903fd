/*
 * Shows a four-page swipeable welcome guide and reports to its caller whether the user confirmed
 * it. onCreate inflates the pages into a ViewPager, links the indicator dots, starts looping cloud
 * animations on the second page and wires the two controls on the last page. Page changes go
 * through onPageSelected into setCurrentDot, which keeps currentIndex and the dot images in step.
 * The confirm button stores a preference, sets isAgree and finishes. The overridden finish always
 * attaches an "rs" result, so leaving any other way reports the non-agreed value.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvodor.adapter.WelcViewPagerAdapter;
import com.dalvodor.data.StaticData;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private ViewPager vp;
    private WelcViewPagerAdapter vpAdapter;
    /**
     * Holds the pages in pager order. Its size, four, also sets the length of the dots array.
     */
    private List<View> views;
    // 布局
    private RelativeLayout rl0;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    // 布局1中的图
    private ImageView ivCloud0;
    private ImageView ivCloud1;
    private ImageView ivCloud2;
    private ImageView ivCloud3;
    // 布局3中的图
    private Button btnOk;
    private ImageView ivAgree;

    // 底部小点的图片
    private ImageView[] dots;
    // 记录当前选中位置
    private int currentIndex;
    /**
     * Read only by finish(). onClick sets it just before calling finish() so that the result
     * reflects the confirm button.
     */
    private boolean isAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // initViews must run first. initDots sizes its array from views, and initView1 and
        // initView3 search inside rl1 and rl3, which stay null until initViews runs.
        initViews();
        initDots();
        initView1();
        initView3();
    }

    /**
     * 初始化布局1中云朵的往返动画
     */
    private void initView1() {
        // These lookups search the second page's own view tree, not the activity's content view.
        ivCloud0 = (ImageView) rl1.findViewById(R.id.iv_cloud_0);
        ivCloud1 = (ImageView) rl1.findViewById(R.id.iv_cloud_1);
        ivCloud2 = (ImageView) rl1.findViewById(R.id.iv_cloud_2);
        ivCloud3 = (ImageView) rl1.findViewById(R.id.iv_cloud_3);

        // Slides 50 px right over 5000 ms. INFINITE repeats forever and REVERSE slides
        // back, so one round trip takes 10 s. The other clouds differ only in distance and
        // duration.
        TranslateAnimation animationCloud0 = new TranslateAnimation(0, 50, 0, 0);
        animationCloud0.setDuration(5000);
        animationCloud0.setRepeatCount(Animation.INFINITE);
        animationCloud0.setRepeatMode(Animation.REVERSE);
        ivCloud0.setAnimation(animationCloud0);
        animationCloud0.startNow();

        TranslateAnimation animationCloud1 = new TranslateAnimation(0, 30, 0, 0);
        animationCloud1.setDuration(9000);
        animationCloud1.setRepeatCount(Animation.INFINITE);
        animationCloud1.setRepeatMode(Animation.REVERSE);
        ivCloud1.setAnimation(animationCloud1);
        animationCloud1.startNow();

        TranslateAnimation animationCloud2 = new TranslateAnimation(0, 150, 0, 0);
        animationCloud2.setDuration(6000);
        animationCloud2.setRepeatCount(Animation.INFINITE);
        animationCloud2.setRepeatMode(Animation.REVERSE);
        ivCloud2.setAnimation(animationCloud2);
        animationCloud2.startNow();

        TranslateAnimation animationCloud3 = new TranslateAnimation(0, 30, 0, 0);
        animationCloud3.setDuration(4000);
        animationCloud3.setRepeatCount(Animation.INFINITE);
        animationCloud3.setRepeatMode(Animation.REVERSE);
        ivCloud3.setAnimation(animationCloud3);
        animationCloud3.startNow();
    }

    private void initView3() {
        // Both controls sit on the last page and share this activity as their click listener, so
        // onClick tells them apart by object identity.
        btnOk = (Button) rl3.findViewById(R.id.btn_ok);
        ivAgree = (ImageView) rl3.findViewById(R.id.iv_agree);

        btnOk.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        views = new ArrayList<View>();
        // The pages are inflated without a parent. The order in which they are added below sets
        // the page order, so rl1 is page two and rl3 is the final page.
        rl0 = (RelativeLayout) inflater.inflate(R.layout.welcome_1, null);
        rl1 = (RelativeLayout) inflater.inflate(R.layout.welcome_2, null);
        rl2 = (RelativeLayout) inflater.inflate(R.layout.welcome_3, null);
        rl3 = (RelativeLayout) inflater.inflate(R.layout.welcome_4, null);

        // 初始化引导页视图列表
        views.add(rl0);
        views.add(rl1);
        views.add(rl2);
        views.add(rl3);

        vpAdapter = new WelcViewPagerAdapter(views, this);

        vp = (ViewPager) findViewById(R.id.viewPager);
        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.setOnPageChangeListener(this);
    }

    /**
     * 初始化底部小点
     */
    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.viewGroup);

        // Takes the first views.size() children of the dot container, so that layout must hold at
        // least four ImageView children in page order. No dot image is changed here, so the first
        // dot's starting look comes from the layout.
        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
        }

        currentIndex = 0;
    }

    /**
     * 设置当前的小点的位置
     */
    private void setCurrentDot(int positon) {
        // Ignores positions outside 0..3 and reselection of the current page. For example, with
        // currentIndex 0, selecting page 2 focuses dots[2], resets dots[0] and stores 2.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }

        dots[positon].setImageResource(R.drawable.dot_focused);
        dots[currentIndex].setImageResource(R.drawable.dot_normal);
        currentIndex = positon;
    }

    /**
     * Both scroll callbacks are left empty. Only page selection drives the dots.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // 第pos页已经显示
        setCurrentDot(pos);
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // The preference is written before finishing, and isAgree must be true before finish()
            // runs, because finish() builds the result from it.
            StaticData.setSPData(this, "first_start", "4");
            isAgree = true;
            finish();
        } else if (v == ivAgree) {
            // Opens the agreement page in WebViewActivity and keeps this activity running, so the
            // user comes back to the last guide page.
            Intent intent = new Intent(WelcomeActivity.this, WebViewActivity.class);
            intent.putExtra("url", "http://www.vendor.example/protocol.html");
            startActivity(intent);
        }

    }

    // 关闭欢迎界面并设置返回值（同意为-5，否则为-2）
    @Override
    public void finish() {
        // Every exit goes through here, including the back key, which calls finish() by default.
        // The caller therefore always gets result code 1 with an "rs" extra.
        Intent intent = new Intent();
        if (isAgree) {
            intent.putExtra("rs", -5);
        } else {
            intent.putExtra("rs", -2);
        }
        setResult(1, intent);
        super.finish();
    }
}
