/*
 * Lets the user pick exactly one post category, then publishes the post and its picked images in
 * the background. On create it reads the title, content and location from the intent extras and
 * builds one tappable item per category into a hidden container. A TabTask then moves those items,
 * one at a time, into width-limited rows of the visible container. Tapping the enter button maps
 * the chosen name back to a category id and calls submit. Submit runs on a worker thread: it sends
 * the post fields, recompresses each selected image into the cache directory, and uploads the
 * images against the post id the server returns. The worker only reports to the UI through
 * imgCompressHandler and uploadHandler, whose message codes drive the loading overlay; isUploading
 * blocks a second submit until a failure resets it.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.bean.ChatTypeBean;
import com.dalvodor.data.HttpAssist;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.fragment.NewestFragment;
import com.dalvodor.imgpicker.PickImageAdapter;
import com.dalvodor.utils.BitmapUtils;
import com.dalvodor.utils.FileUtils;
import com.dalvodor.utils.UnicodeUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class SelectTypeActivity extends Activity {
    private TextView titleTextView;
    private RelativeLayout rlLoading;
    private RelativeLayout rlLoadingOK;
    private TextView tvLoading;

    private LinearLayout mLayoutHidden;                                    //隐藏的所有分类

    private LinearLayout mLayout;    //分类显示容器
    private ImageView backImageView;
    float density;
    private Animation expandAnim;                            //动画
    private int screenWidth;
    protected boolean isNoOtherSelect = true;
    private ImageView img_select_enter;
    private Toast unSelectToast;    //‘未选择’提示信息
    private Toast moreSelectToast;
    /**
     * Kept in step with list by each item's click listener; submission goes ahead only when it is
     * exactly 1.
     */
    private int num = 0;    //当前已选择个数
    private String postTitle, postContent;

    private List<ChatTypeBean> postTypeList;    //所有的帖子分类

    /**
     * Set only when the enter button finds a matching category; if nothing matches, the value from
     * an earlier run is sent, or 0 on first use.
     */
    private static int postTypeId;
    /**
     * In kilobytes, compared with the file length divided by 1024.
     */
    private static final int MAX_FILE_SIZE_K = 300;
    /**
     * Pixel bound applied to both width and height.
     */
    private static final int IMG_MAX_SIZE = 1024;
    private String location = "nima";

    public ArrayList<String> list = null;    //已选择的分类名称
    private Context context;

    /**
     * Holds bare file names inside the cache directory, in the same order as the selected images;
     * cleared on failure so a retry rebuilds it.
     */
    private ArrayList<String> uploadList;
    /**
     * Snapshot of the selected image count taken in onCreate; it is the denominator of the
     * processing label and decides whether images are processed at all.
     */
    private int count;
    /**
     * True from the start of submit until a -3 message; on success the activity exits instead of
     * resetting it.
     */
    private boolean isUploading = false;

    /**
     * 上传图片URL
     */
    private static final String UPLOAD_IMG_URL = "http://www.forum-app.example/servlet/uploadForumImageAction.action";

    /**
     * 上传发帖数据URL
     */
    private static final String SUBMIT_DATA_URL = "http://www.forum-app.example/servlet/chatPublishAction.action";

    private static final String cacheDir = StaticData.getCacheDir();
    private Toast uploadingToast;

    private Handler imgCompressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // what is the 1-based image index, so the second of three images shows "处理图片 2/3".
            if (msg.what != -1) {
                tvLoading.setText("处理图片 " + msg.what + "/" + count);
            }
            return false;
        }
    });
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes: -1 is publishing, -4 is uploading images, -2 is success, -3 is failure, -6 is
            // exit; any other value is an upload percentage from 0 to 100.
            if (msg.what == -1) {
                tvLoading.setText("正在发表帖子");
            } else if (msg.what == -2) {
                rlLoading.setVisibility(View.GONE);
                rlLoadingOK.setVisibility(View.VISIBLE);
                // On success the saved draft is cleared and the image selection is replaced with
                // an empty list, so the next compose starts fresh.
                StaticData.setSPData(context, "post_title", "");
                StaticData.setSPData(context, "post_content", "");
                PickImageAdapter.mSelectedImage = new LinkedList<>();
                NewestFragment.isGoingRefresh = true;
            } else if (msg.what == -3) {
                // 提交失败：关闭loading，可再次提交
                rlLoading.setVisibility(View.GONE);
                isUploading = false;
                uploadList.clear();
            } else if (msg.what == -4) {
                tvLoading.setText("正在上传图片");
            } else if (msg.what == -6) {
                exit();
            } else {
                tvLoading.setText("上传图片 "+msg.what+"%");
            }
            return false;
        }
    });

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);

        rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
        tvLoading = (TextView) findViewById(R.id.tv_progressbar_loading);
        rlLoadingOK = (RelativeLayout) findViewById(R.id.inc_loading_ok);

        context = getApplicationContext();
        unSelectToast = Toast.makeText(context, "分类不能为空", Toast.LENGTH_SHORT);
        moreSelectToast = Toast.makeText(context, "只能选择一个分类", Toast.LENGTH_SHORT);
        uploadingToast = Toast.makeText(context, "正在提交数据，请稍后", Toast.LENGTH_SHORT);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The same stringToUnicode conversion is applied to the chosen name when it is matched
        // against category content, which is stored in this converted form.
        postTitle = UnicodeUtil.stringToUnicode(b.getString("titleStr"));
        postContent = UnicodeUtil.stringToUnicode(b.getString("contentStr"));
        location = UnicodeUtil.stringToUnicode(b.getString("location"));

        uploadList = new ArrayList<String>();
        count = PickImageAdapter.mSelectedImage.size();

        list = new ArrayList<String>();
        backImageView = (ImageView) findViewById(R.id.back_img);
        img_select_enter = (ImageView) findViewById(R.id.img_select_enter);
        titleTextView = (TextView) findViewById(R.id.title_tv);

        // 渐显动画
        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(1000);
        img_select_enter.setAnimation(fadeInAnimation);
        img_select_enter.startAnimation(fadeInAnimation);

        // Shares the static category list; showPostType converts each entry back with
        // unicodeToString for display.
        postTypeList = StaticData.postTypeListAll;

        img_select_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num == 0) {//未选择提示
                    unSelectToast.show();
                } else if (num == 1) {
                    // With num equal to 1, list holds exactly one name.
                    String[] post = list.toArray(new String[]{});
                    Log.e("nimabi", "post1:" + post[0]);
                    Log.e("nimabi", "post2:" + postTypeList.size());

                    for (ChatTypeBean postTypeBean : postTypeList) {
                        if (postTypeBean.getContent().equals(UnicodeUtil.stringToUnicode(post[0]))) {
                            postTypeId = postTypeBean.getId();
                            break;
                        }
                        Log.e("nimabi", "post:" + postTypeBean.getContent() + "   " + UnicodeUtil.stringToUnicode(post[0]));
                    }
                    Log.e("nimabi", "post:" + postTypeId);

                    //弹出loading进度窗口
                    rlLoading.setVisibility(View.VISIBLE);
                    submit();
                } else {
                    moreSelectToast.show();
                }
            }
        });

        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setText("请选择帖子分类");
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        mLayoutHidden = (LinearLayout) findViewById(R.id.hidden);
        mLayout = (LinearLayout) findViewById(R.id.container);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        screenWidth = metric.widthPixels;
        density = metric.density;
        // Leaves room for a 40dp margin: at 1080px wide and density 3, each row gets 960px.
        screenWidth -= (40 * density);
        // Must run after screenWidth and density are set, because TabTask measures rows against
        // them.
        getPostType();
    }

    public void getPostType() {
        showPostType();
    }

    /**
     * 添加分类名称到布局中展示
     */
    public void showPostType() {
        for (final ChatTypeBean postTypeBean : postTypeList) {
            final String str = UnicodeUtil.unicodeToString(postTypeBean.getContent());
            View view = initView(str);
            mLayoutHidden.addView(view);
        }
        // Loaded before TabTask starts, because initLayout builds each row's animation from it.
        expandAnim = AnimationUtils.loadAnimation(this, R.anim.expand);
        new TabTask().execute();
    }

    private void submit() {
        if (isUploading) {
            uploadingToast.show();
        } else {
            isUploading = true;

            new Thread() {    //开启上传线程
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();

                        Message msg1 = new Message();
                        msg1.what = -1;
                        uploadHandler.sendMessage(msg1);

                        // A failed fix is replaced with a fixed place; otherwise the province,
                        // city and district characters are stripped, so "广东省湛江市" becomes "广东湛江".
                        if (location.equals("定位失败")) {
                            location = "广东湛江";
                        } else {
                            location = location.replaceAll("省|市|区", "");
                        }
                        // Every text value is URL-encoded; image_size is the current number of
                        // selected images.
                        String param = "?place=" + URLEncoder.encode(location, "UTF-8") + "&chattype_id=" + postTypeId
                                + "&title=" + URLEncoder.encode(postTitle, "UTF-8")
                                + "&content=" + URLEncoder.encode(postContent, "UTF-8") +
                                "&image_size=" + PickImageAdapter.mSelectedImage.size();

                        // The reply is expected to be the new post id as a decimal string; a
                        // non-numeric reply makes parseInt throw, which ends in the same -3 path
                        // as a negative value.
                        String result = HttpConnect.doGet(SUBMIT_DATA_URL + param);
                        // 发帖失败(回复负数，网络错误时回复不是数字)
                        if (Integer.parseInt(result) < 0) {
                            throw new Exception("submit failed: " + result);
                        }
                        long now = System.currentTimeMillis();
                        long time = now - start;

                        /*解决网页请求时间较短造成窗口显示时间短的问题*/
                        // 不足1秒则睡眠到1秒
                        if (time < 1000) {
                            sleep(1000 - time);
                        }
                        //上传图片
                        Message msg = new Message();
                        msg.what = -4;
                        uploadHandler.sendMessage(msg);
                        // processImg returns false when no images were picked, so the upload is
                        // skipped.
                        if (processImg()) {
                            sleep(1000);
                            uploadPic(this, result);
                        }
                        start = System.currentTimeMillis();
                        // Measured from the end of the post request, so an image phase longer than
                        // one second adds no extra wait.
                        time = start - now;

                        if (time < 1000) {
                            sleep(1000 - time);
                        }
                        Message msg2 = new Message();
                        msg2.what = -2;
                        uploadHandler.sendMessage(msg2);

                        // Leaves the success view visible for one second before the -6 message
                        // closes the activity.
                        sleep(1000);

                        Message msg3 = new Message();
                        msg3.what = -6;
                        uploadHandler.sendMessage(msg3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = -3;
                        uploadHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * Returns true only when count is nonzero; for each selected image it reports progress,
     * decodes the image, shrinks it when needed, writes it under a fresh name in the cache
     * directory and records that name.
     */
    private boolean processImg() {
        boolean isRet = false;
        if (count != 0) {
            isRet = true;

            int i = 0;
            for (String imgPath : PickImageAdapter.mSelectedImage) {
                Message msg = new Message();
                msg.what = i + 1;
                imgCompressHandler.sendMessage(msg);

                // 图片大小判断
                File imgFile = new File(imgPath);
                // Whole kilobytes, truncated: 307,199 bytes gives 299, which is not compressed.
                long fileSize = imgFile.length() / 1024;

                // 图片格式
                String[] format = imgPath.split("\\.");
                // The extension is the text after the last dot; with no dot in the path, the whole
                // path is used.
                String fmt = format[format.length - 1];// 获取文件的格式
                // 目标文件名
                String tarFileName = getUploadFileName(fmt);

                Bitmap bm = BitmapUtils.getBitmap(imgPath);
                boolean isSave = true;

                if (bm.getWidth() > IMG_MAX_SIZE || bm.getHeight() > IMG_MAX_SIZE) {

                    bm = BitmapUtils.decodeSampledBitmap(bm, IMG_MAX_SIZE);// 大于指定值的话，对图片缩小
                    isSave = true;

                }
                if (fileSize > MAX_FILE_SIZE_K) {// 大于指定值的话，进行压缩

                    bm = BitmapUtils.compressImage(bm);
                    isSave = true;
                }
                String filefullname = cacheDir + "/" + tarFileName;
                if (isSave) {
                    BitmapUtils.saveBitmap(bm, cacheDir, tarFileName);
                } else {
                    FileUtils.copyFile(imgPath, filefullname);
                }
                // The bitmap is recycled after it is written, because it is not used again.
                bm.recycle();

                // Only the name is stored; uploadPic rebuilds the full path from
                // StaticData.getCacheDir().
                uploadList.add(tarFileName);
                i++;
            }
        }
        return isRet;
    }

    /**
     * Uploads the cached files one after another, tagged with the post id. Before each file it
     * reports i*100/size, so three files show 0, 33 and 66, then 100. Any reply other than "0"
     * stops the remaining uploads, and the rethrown exception reaches submit's catch.
     */
    private void uploadPic(Thread thread, String chatIdResult) throws Exception {
        try {
            int size = uploadList.size();

            for (int i = 0; i < size; i++) {

                Message msg2 = new Message();
                msg2.what = (int) (((float) i / size) * 100);
                uploadHandler.sendMessage(msg2);
                String srcfile = StaticData.getCacheDir() + "/" + uploadList.get(i);
                if (!HttpAssist.uploadFile(UPLOAD_IMG_URL + "?chat_id=" + chatIdResult, new File(srcfile)).equals("0")) {
                    throw new Exception("upload failed: " + uploadList.get(i));
                }
            }

            Message msg2 = new Message();
            msg2.what = 100;
            uploadHandler.sendMessage(msg2);
            Thread.sleep(100);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Each row is horizontal and centered, and its layout animation comes from expandAnim, so its
     * children animate in when the row is added.
     */
    private LinearLayout initLayout() {        //创建一行分类布局
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setAnimationCacheEnabled(true);
        LayoutAnimationController lac = new LayoutAnimationController(expandAnim);
        layout.setLayoutAnimation(lac);
        return layout;
    }

    /**
     * Each item keeps its own selected flag; selecting it switches to a white background with
     * theme-colored text and adds the name to list, and a second tap reverses both.
     */
    private View initView(String str) {    //创建分类项
        View view = LayoutInflater.from(this).inflate(R.layout.item_select, null);
        final TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(str);
        textView.setOnClickListener(new View.OnClickListener() {

            boolean selected = false;

            @Override
            public void onClick(View view) {
                if (selected) {//当前 选中的状态
                    view.setBackground(getResources().getDrawable(R.drawable.bg_gray));
                    textView.setTextColor(Color.parseColor("#f3f3f3"));
                    // Removes by name, so the first equal entry in list is dropped.
                    list.remove(str);
                    num--;
                } else {//当前未被选中的状态
                    view.setBackground(getResources().getDrawable(R.drawable.bg_white));
                    textView.setTextColor(getResources().getColor(R.color.app_theme));
                    list.add(str);
                    num++;
                }
                selected = !selected;
            }
        });
        return view;
    }

    /**
     * New items are inflated from the measured items' text, because the measured views still have
     * mLayoutHidden as their parent.
     */
    private void addLayout(List<TextView> items) {
        LinearLayout linearLayout = initLayout();
        for (TextView textView : items) {
            linearLayout.addView(initView(textView.getText().toString()));
        }
        mLayout.addView(linearLayout);
    }

    /**
     * The background thread only paces the work, sleeping 100ms per category and publishing it;
     * measuring and row building happen in onProgressUpdate on the UI thread.
     */
    class TabTask extends AsyncTask<Void, TextView, Boolean> {        //异步加载

        int lineWidth = 0;
        LinearLayout lineLayout = null;
        List<TextView> items = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            items = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int i = 0; i < mLayoutHidden.getChildCount(); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                View childView = mLayoutHidden.getChildAt(i);
                publishProgress((TextView) childView.findViewById(R.id.text));
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(TextView... values) {
            super.onProgressUpdate(values);
            // Each item adds its width plus a 10dp gap. With screenWidth 960, density 3 and 300px
            // items, the sums go 330, 660, then 990; that passes 960, so the first two are flushed
            // and the third starts a new row at 300.
            lineWidth += (values[0].getWidth() + 10 * density);
            if (lineWidth > screenWidth) {
                addLayout(items);
                // Safe to clear because addLayout has already copied the texts into new views.
                items.clear();
                items.add(values[0]);
                lineWidth = values[0].getWidth();
            } else {
                items.add(values[0]);
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Flushes the last partial row, then drops the hidden measuring items; with no
            // categories, an empty row is added.
            addLayout(items);
            mLayoutHidden.removeAllViews();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getUploadFileName(String formatName) {
        // Builds "f", the millisecond timestamp, a random number from 1000 to 9999, a dot and the
        // original extension.
        return "f" + System.currentTimeMillis() + (int) (1000.0 + Math.random() * 9000.0) + "." + formatName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // Every key returns false; for back, exit has already finished the activity.
        return false;
    }

    /**
     * Result code 4 reaches the caller whether the screen closes from the back arrow, the back key
     * or a successful post.
     */
    private void exit() {
        setResult(4);
        finish();
    }

}
