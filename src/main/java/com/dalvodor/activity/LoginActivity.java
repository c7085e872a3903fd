/*
 * Runs the login screen: it restores saved credentials, shows a welcome or start page, and signs
 * the user in on a background thread. login() fetches the server time, hashes the password with
 * it, sends both, and on success loads the user's profile into StaticData. The result code travels
 * as a Message to handler on the main thread, which hides the loading overlay, then either shows
 * an error toast or saves the credentials, starts a thread that loads VIP data and topic lists,
 * and opens MainActivity. The static user and psw fields, isLogining and isAutoLogin are shared
 * between the UI thread and these worker threads.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvodor.bean.ChatTypeBean;
import com.dalvodor.bean.UserInfo;
import com.dalvodor.bean.VipBean;
import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.MD5;
import com.dalvodor.utils.UnicodeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate, so other screens can reach the running login screen
     * through the class.
     */
    public static Activity instance = null;

    private LocationClient mLocationClient;

    /**
     * Location mode and coordinate type passed to the location client in initLocation.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";

    private static final int SHOW_TIME = 1500;

    private EditText etUser, etPsw;
    private Button btnLogin;
    private TextView tvReg, tvLoading, tvForgotPsw;
    private RelativeLayout rlStartPage, rlLoading;

    private ImageView ivUserLogo;

    private ImageButton ibEtClear;

    private Context ctx;

    /**
     * Static and shared with the login thread, which reads them when it builds the request, not
     * when login() is called.
     */
    private static String user, psw;
    private Toast userTosat;
    private Toast pswToast;
    private Toast loginToast;
    /**
     * Built in onCreate in the same order as textErr: index 0 is for wrong credentials, 1 for a
     * restricted login, 2 for any other failure.
     */
    private Toast[] toastErr;
    private String[] textErr = new String[] { "用户名或密码错误", "登录受限制", "登录出错" };

    /**
     * Set in login() and cleared by handler on each message it receives; while it is true, the
     * login button shows loginToast instead of starting another thread.
     */
    private boolean isLogining = false;
    /**
     * Volatile because the UI thread sets it to false on a manual login while the login thread
     * reads it between retries. While it stays true, a failed attempt waits 3 s and tries again.
     */
    private volatile boolean isAutoLogin = true;

    public static final String USER_LOGIN_URL = "http://www.app-server.example/appServlet/userLoginAction.action";
    public static final String CURRENT_TIME = "http://www.app-server.example/appServlet/getSystemCurrentTime.action";
    private static final String GET_USER_INFO_URL = "http://www.app-server.example/appServlet/findUserAction.action";
    private static final String LOAD_DATA_URL = "http://www.app-server.example/appServlet/checkVipAndFosterAction.action";
    private static final String ALL_TYPE_URL = "http://www.app-server.example/appServlet/findAllChattypeAction.action";
    private static final String USER_TYPE_URL = "http://www.app-server.example/appServlet/findUserCareChattypeAction.action";
    private static final String ADD_TYPE_URL = "http://www.app-server.example/appServlet/findUserUnCareChattypeAction.action";

    // 修改用户图标
    private AsyncBitmapLoader imgLoader;

    /**
     * Request code for MainActivity; results from it come back through onActivityResult.
     */
    private static final int RS_MAIN = 100;

    private List<ChatTypeBean> postTypeListAll;
    private List<ChatTypeBean> postTypeListMy;
    private List<ChatTypeBean> postTypeListAdd;

    /**
     * Created during activity construction on the main thread, so the callback runs there and can
     * touch views; returning false lets Handler.handleMessage run afterwards.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isLogining = false;
            // 隐藏加载框
            rlLoading.setVisibility(View.GONE);
            // arg1 holds the server's login code, or -1 when the login thread caught an exception.
            // Codes -4, -6 and -82 map to the credential-error toast, -81 to the restricted toast,
            // and every other nonzero value, -1 included, to the generic one.
            switch (msg.arg1) {
                case 0:

                    // 登陆成功，系统记录
                        StaticData.setSPData(ctx, "username", user);
                        StaticData.setSPData(ctx, "userpsw", psw);
                    // Maps the username to its icon URL in the "data_user_icon" preferences, which
                    // is where updateUserLogo looks it up.
                    setSPData(user, StaticData.user.getImage_url());

                    // MainActivity is started below without waiting for this thread, so code that
                    // reads the StaticData fields filled here must allow for them not being set
                    // yet.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                String res = HttpConnect.doGet(LOAD_DATA_URL);

                                Gson gson = new Gson();
                                VipBean vip = gson.fromJson(res, VipBean.class);

                                StaticData.id = vip.getId();
                                StaticData.vip = vip.getVip();
                                StaticData.fosterPersonalApplication = vip.getFosterPersonalApplication();
                                StaticData.fosterPersonal = vip.getFosterPersonal();

                                // 获取全部话题列表
                                res = HttpConnect.doGet(ALL_TYPE_URL);

                                gson = new Gson(); // JsonStr转List
                                // The anonymous TypeToken subclass keeps the generic
                                // List<ChatTypeBean> type, which erasure would otherwise lose, so
                                // Gson can build typed elements.
                                Type type = new TypeToken<List<ChatTypeBean>>() {
                                }.getType();
                                postTypeListAll = gson.fromJson(res, type);

                                List<String> alllist = new ArrayList<String>();
                                // Each topic's content is decoded, so all_concern[i] is the
                                // readable name of postTypeListAll.get(i).
                                for (ChatTypeBean post : postTypeListAll) {
                                    alllist.add(UnicodeUtil.unicodeToString(post.getContent()));
                                }
                                StaticData.all_concern = alllist.toArray(new String[0]);
                                StaticData.postTypeListAll = postTypeListAll;

                                // 获取用户已关注话题列表
                                res = HttpConnect.doGet(USER_TYPE_URL);

                                gson = new Gson(); // JsonStr转List
                                type = new TypeToken<List<ChatTypeBean>>() {
                                }.getType();
                                postTypeListMy = gson.fromJson(res, type);

                                List<String> mylist = new ArrayList<String>();
                                for (ChatTypeBean post : postTypeListMy) {
                                    mylist.add(UnicodeUtil.unicodeToString(post.getContent()));
                                }
                                StaticData.my_concern = mylist.toArray(new String[0]);
                                StaticData.postTypeListMy = postTypeListMy;

                                // 获取用户未关注话题列表
                                res = HttpConnect.doGet(ADD_TYPE_URL);

                                gson = new Gson(); // JsonStr转List
                                type = new TypeToken<List<ChatTypeBean>>() {
                                }.getType();
                                postTypeListAdd = gson.fromJson(res, type);

                                List<String> addlist = new ArrayList<String>();
                                for (ChatTypeBean post : postTypeListAdd) {
                                    addlist.add(UnicodeUtil.unicodeToString(post.getContent()));
                                }
                                StaticData.add_concern = addlist.toArray(new String[0]);
                                StaticData.postTypeListAdd = postTypeListAdd;
                            } catch (Exception e) {
                                // Any failure ends the whole load, so StaticData fields after the
                                // failing request keep whatever values they held before.
                                return;
                            }
                        }
                    }.start();

                    startActivityForResult(new Intent(LoginActivity.this, MainActivity.class), RS_MAIN);
                    break;
                case -4:
                case -6:
                case -82:
                    toastErr[0].show();
                    break;
                case -81:
                    toastErr[1].show();
                    break;
                default:
                    toastErr[2].show();
                    break;
            }
            return false;
        }
    });



    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Screen size and cache directory are recorded first, so StaticData holds them before any
        // other setup runs.
        initGlobalSetting();
        instance = LoginActivity.this;

        // The application owns the location client; initLocation must run before start() so the
        // options are in effect for the first request.
        mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
        initLocation();

        mLocationClient.start();
        mLocationClient.requestLocation();

        // The application context is used for toasts and preferences so that neither holds a
        // reference to this activity.
        ctx = getApplicationContext();
        StaticData.setCacheDir(ctx);

        // 上下文,提示内容,提示显示时间--短
        userTosat = Toast.makeText(ctx, "请输入用户名", Toast.LENGTH_SHORT);
        pswToast = Toast.makeText(ctx, "请输入密码", Toast.LENGTH_SHORT);
        loginToast = Toast.makeText(ctx, "正在登录，请稍后", Toast.LENGTH_SHORT);

        toastErr = new Toast[textErr.length];
        for (int i = 0; i < toastErr.length; i++) {
            toastErr[i] = Toast.makeText(ctx, textErr[i], Toast.LENGTH_SHORT);
        }

        imgLoader = new AsyncBitmapLoader(); // 修改用户图标

        initTitleBar();

        ivUserLogo = (ImageView) findViewById(R.id.iv_user_logo);

        // 输入控件
        etUser = (EditText) findViewById(R.id.et_login_user_input);
        etPsw = (EditText) findViewById(R.id.et_login_psw);

        // 按钮控件
        btnLogin = (Button) findViewById(R.id.btn_login);
        ibEtClear = (ImageButton) findViewById(R.id.ib_et_clear);

        // 文字控件
        tvReg = (TextView) findViewById(R.id.tv_login_reg);
        tvForgotPsw = (TextView) findViewById(R.id.tv_login_forget_pwd);

        rlStartPage = (RelativeLayout) findViewById(R.id.rl_start_page);

        rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
        rlLoading.setVisibility(View.GONE);
        tvLoading = (TextView) findViewById(R.id.tv_progressbar_loading);
        tvLoading.setText("登录中");

        user = StaticData.getSPData(ctx, "username");
        psw = StaticData.getSPData(ctx, "userpsw");

        // An empty saved username means no earlier successful login, so the fields stay blank.
        if (user.length() > 0) {
            etUser.setText(user);
            etPsw.setText(psw);
        }

        // 如果启动为 首次启动，则显示欢迎界面
        if (!StaticData.getSPData(this, "first_start").equals("4")) {
            startActivityForResult(new Intent(this, WelcomeActivity.class), 1);
        } else {
            if (user.length() != 0 && psw.length() != 0) {
                login();
            }
            // This local handler shadows the field; it only hides the start page on the main
            // looper 2500 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlStartPage.setVisibility(View.GONE);
                }
            }, 2500L);
        }

        btnLogin.setOnClickListener(this);
        ibEtClear.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        tvForgotPsw.setOnClickListener(this);

        // Set here because the fields were filled above, before the watcher was attached, so the
        // watcher never saw that text.
        if (etUser.getText().toString().length() > 0) {
            ibEtClear.setVisibility(View.VISIBLE);
        }
        // 监视文本改变，并做响应动作
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0) {
                    ibEtClear.setVisibility(View.VISIBLE);
                } else {
                    ibEtClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // 监视焦点改变，并做响应动作
        etUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the typed name becomes the shared user, so its saved icon is
                // shown before login. login() clears focus, which also triggers this.
                if (!hasFocus) {
                    user = etUser.getText().toString();
                    if (user.length() > 0) {
                        updateUserLogo();
                    }
                }
            }
        });
    }

    private void initGlobalSetting() {
        // The instance is created only for the side effects of the StaticData constructor; the
        // local variable is not used after that.
        @SuppressWarnings("unused")
        StaticData data = new StaticData();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        StaticData.setScreenW(metric.widthPixels);
        StaticData.setScreenH(metric.heightPixels);
        StaticData.setCacheDir(this);
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType(tempcoor);// 设置坐标类型
        // 1000 ms × 60 × 10 = 600000 ms, one location update every ten minutes.
        int span = 1000 * 60 * 10;
        option.setScanSpan(span);// 设置发起定位请求的间隔时间为10分钟
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开GPS
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity and also the whole process, rather than returning to an earlier
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            System.exit(0);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads "rs" with a default of 0: -2 exits the app, -5 hides the start page, and any other
        // value changes nothing.
        int rs = data.getIntExtra("rs", 0);
        if (rs == -2) { // 本次欢迎页退出 程序结束
            this.finish();
            System.exit(0);
        } else if (rs == -5) { // 本次欢迎页开通正常
            rlStartPage.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText("用户登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears both fields together and resets the logo, so no icon or password from the
            // previous name stays on screen.
            case R.id.ib_et_clear:
                etUser.setText("");
                etPsw.setText("");
                etUser.requestFocus();
                ibEtClear.setVisibility(View.INVISIBLE);
                ivUserLogo.setImageResource(R.drawable.ic_launcher);
                break;
            case R.id.btn_login:
                // Turns off auto-login first, so a running auto-login thread stops after its
                // current attempt instead of retrying. The checks then run in order: username,
                // then password, then whether a login is already running.
                isAutoLogin = false;
                user = etUser.getText().toString();
                psw = etPsw.getText().toString();
                if (user.length() == 0) {
                    userTosat.show();
                    break;
                }
                if (psw.length() == 0) {
                    pswToast.show();
                    break;
                }
                if (isLogining) {
                    loginToast.show();
                    break;
                }
                login();
                break;
            case R.id.tv_login_reg:
                openRegistration();
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this, ForgetPswActivity.class));
                break;
            default:
                break;
        }
    }

    // 返回刷新
    @Override
    protected void onResume() {
        super.onResume();
        // The logo is refreshed with the current user before the fields are reloaded from
        // preferences, so it matches the name last typed, not the saved one.
        if (user.length() > 0) {
            updateUserLogo();
        }
        user = StaticData.getSPData(ctx, "username");
        psw = StaticData.getSPData(ctx, "userpsw");
        if (user.length() > 0) {
            etUser.setText(user);
            etPsw.setText(psw);
        }
    }

    public void updateUserLogo() {
        // The username is the key; an empty result means no icon was saved, and the launcher icon
        // is used.
        String url = getSPData(user);
        if (url.length() > 0) {
            Bitmap bm = imgLoader.loadBitmap(ivUserLogo, url,
                    new AsyncBitmapLoader.ImageCallBack() {
                        @Override
                        public void imageLoad(ImageView imageView, Bitmap bitmap) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
            // A bitmap returned at once is shown directly; otherwise the callback sets the image
            // when it is delivered, and ignores null.
            if (bm != null)
                ivUserLogo.setImageBitmap(bm);
        } else
            ivUserLogo.setImageResource(R.drawable.ic_launcher);
    }

    // 修改用户icon
    public String getSPData(String key) {
        // "data_user_icon" is a separate preferences file mapping usernames to icon URLs, with ""
        // for unknown names.
        return ctx.getSharedPreferences("data_user_icon",
                Context.MODE_PRIVATE).getString(key, "");
    }

    public void setSPData(String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences("data_user_icon",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the mapping is stored before handler moves on to start
        // MainActivity.
        editor.commit();
    }

    public void openRegistration() {
        Intent intent = new Intent(this, RegActivity.class);
        startActivity(intent);
    }

    public void login() {
        // Clearing focus on etUser fires its focus listener, which copies the field's current text
        // into user before the thread reads it.
        etUser.clearFocus();
        etPsw.clearFocus();

        rlLoading.setVisibility(View.VISIBLE);
        isLogining = true;

        new Thread() {
            String response;
            String encodePsw;
            String currentTime;
            Message msg;

            @Override
            public void run() {
                // At most three attempts. Success stops the loop, and so does an exception. A
                // rejected attempt retries only while isAutoLogin is still true after the 3 s
                // wait, so a manual login makes exactly one attempt.
                for (int i = 0; i < 3; i++) {
                    try {
                        currentTime = HttpConnect.doGet(CURRENT_TIME);
                        String md5Psw = MD5.MD5ForLowerCase(psw);
                        // The sent value is lowercase MD5(serverTime + MD5(psw)), so it changes
                        // with the server time on each attempt while the plain password never
                        // appears in the request.
                        encodePsw = MD5.MD5ForLowerCase(currentTime + md5Psw);

                        response = HttpConnect.doGet(USER_LOGIN_URL
                                + "?telephone=" + user + "&password="
                                + encodePsw);

                        // The login response must be a plain integer; anything else throws
                        // NumberFormatException and is reported as -1.
                        int code = Integer.parseInt(response);

                        if (code == 0) {
                            // The password is stored on HttpConnect before the user-info request
                            // is made, and only when the code is 0.
                            HttpConnect.psw = psw;
                            response = HttpConnect.doGet(GET_USER_INFO_URL);

                            Gson gson = new Gson(); // 解析用户信息
                            StaticData.user = gson.fromJson(response,
                                    UserInfo.class);
                            // The sex field arrives Unicode-escaped and is decoded in place so
                            // screens can show the text directly.
                            StaticData.user.setSex(UnicodeUtil
                                    .unicodeToString(StaticData.user.getSex())); // 汉字解码

                            msg = handler.obtainMessage();
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                            break;
                        } else {
                            msg = handler.obtainMessage();
                            // Every failed attempt posts its own message, so a retrying auto-login
                            // can show one toast per attempt.
                            msg.arg1 = code;
                            handler.sendMessage(msg);
                            if (isAutoLogin) { // 等待登录
                                Thread.sleep(3000);
                            }
                            if (!isAutoLogin) { // 登录失败, or the user logs in by hand
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during an attempt, whether network, parsing or a null
                        // profile, ends the loop with code -1, which handler shows as the generic
                        // error.
                        msg = new Message();
                        msg.arg1 = -1;
                        handler.sendMessage(msg);
                        break;
                    }
                }
            }
        }.start();
    }
}
