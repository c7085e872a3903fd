/*
 * Second step of new-user registration: it collects an account name, a password with its
 * confirmation and an optional referrer code, checks them locally, then sends them to the
 * registration server on a worker thread. The worker reports back through a Handler tied to the UI
 * thread with message codes 0 (success), -1 (failure) and 1 (success view finished), and only that
 * handler changes views after submission. On success the account and password are stored through
 * StaticData.setSPData and the activity finishes with result code 1. Leaving through the back
 * arrow or the back key asks for confirmation first.
 */
package com.dalvodor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;

/**
 * app 新用户注册第二页
 */

public class RegSecondActivity extends Activity implements
        View.OnClickListener {
    
    private RelativeLayout rlLoading;
    private RelativeLayout rlLoadingOK;
    private EditText etName;
    private EditText etPsw;
    private EditText etPswConfirm;
    private EditText etReferrer;
    private Button btnSubmit;
    
    private Toast toastInputEmpty;
    private Toast toastPswConfirm;
    private Toast toastPswErr;
    private Toast toastPswErr1;
    
    private ImageView iv_regsencond_protocol;
    private TextView tv_regsencond_protocol;
    private DialogAlert dialogExit;
    
    private String strName;
    private String strPsw;
    private String strPswConfirm;
    private String strReferrer;
    
    /**
     * Starts true, so the agreement counts as accepted until the user taps the checkbox; submit()
     * refuses to go on while it is false.
     */
    private boolean isProtocol=true;  				//是否同意服务协议
    
    //服务器地址
    private static final String REG_URL = "http://www.register-host.example/dalvodorServlet/registerUserAction.action";
    
    /**
     * ShowToast is suppressed because the four validation toasts are built here with makeText but
     * only shown later by submit(); repeated failed taps reuse the same Toast objects.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_second);
        initTitleBar();
        
        etName = (EditText)findViewById(R.id.et_user_name);
        etPsw = (EditText)findViewById(R.id.et_user_pwd);
        etPswConfirm = (EditText)findViewById(R.id.et_enter_pwd);
        etReferrer = (EditText)findViewById(R.id.et_referrer);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        rlLoading = (RelativeLayout) findViewById(R.id.inc_loading);
        rlLoadingOK = (RelativeLayout) findViewById(R.id.inc_loading_ok);
        iv_regsencond_protocol=(ImageView)findViewById(R.id.iv_regsencond_protocol);
        tv_regsencond_protocol=(TextView)findViewById(R.id.tv_regsencond_protocol);
        
        btnSubmit.setOnClickListener(this);
        iv_regsencond_protocol.setOnClickListener(this);
        tv_regsencond_protocol.setOnClickListener(this);
        
        //设置检验动画文字
        ((TextView) findViewById(R.id.tv_progressbar_loading)).setText("正在校验");
        //设置注册成功动画文字
        ((TextView) findViewById(R.id.tv_progressbar_loading_ok)).setText("注册成功");
        
        toastInputEmpty = Toast.makeText(getApplicationContext(), "请补全信息", Toast.LENGTH_SHORT);
        toastPswConfirm = Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT);
        toastPswErr = Toast.makeText(getApplicationContext(), "密码长度不少于6位", Toast.LENGTH_SHORT);
        toastPswErr1 = Toast.makeText(getApplicationContext(), "密码长度不大于18位", Toast.LENGTH_SHORT);
    }
    
    //初始化标题栏“<-注册”
    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("用户注册");
        ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
        titleBtnBack.setVisibility(View.VISIBLE);
        titleBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back_img:
	    exit();
	    break;
	case R.id.iv_regsencond_protocol:   //点击复选框
	    // Each tap flips the flag and swaps the checkbox image to match, so the image tracks
	    // isProtocol.
	    isProtocol=!isProtocol;        
	    if(isProtocol){
		iv_regsencond_protocol.setImageResource(R.drawable.select_ok);
	    }else{
		iv_regsencond_protocol.setImageResource(R.drawable.noselect_ok);
	    }
	    break;
	case R.id.tv_regsencond_protocol:   //点击服务协议
	    // Opens the service agreement in WebViewActivity, passing the page address under the "url"
	    // key.
	    Intent intent=new Intent(this,WebViewActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString("url","http://www.register-host.example/dalvodor_protocol.html");
	    intent.putExtras(bundle);
	    startActivity(intent);
	    break;
	case R.id.btn_submit:
	    submit();
	    break;
	default:
	    break;
	}
	
    }

    /**
     * Confirming sets result code 1, the same code used after a successful registration, then
     * finishes; the cancel callback does nothing, so the form keeps its contents.
     */
    private void exit(){
	dialogExit=new DialogAlert(this,false);
	dialogExit.setContent("退出","放弃本次注册？","确定","取消");
	dialogExit.setDialogCallback(new DialogAlert.Dialogconfirm() {
	    @Override
	    public void dialogdo() {
		setResult(1);
		finish();
	    } 
	}, new DialogAlert.Dialogcancel(){
	    @Override
	    public void dialogCancel() {
	    }
	});
	dialogExit.show();
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure: agreement accepted, then name,
     * password and confirmation non-empty (the referrer may be empty), then password length from 6
     * to 18 inclusive, then password equal to confirmation. A 5-character password shows the
     * minimum-length toast, 18 characters pass, and 19 show the maximum-length toast.
     */
    private void submit() {
	//阅读并同意服务协议
	if(isProtocol){
	    strName = etName.getText().toString();
	    strPsw = etPsw.getText().toString();
	    strPswConfirm = etPswConfirm.getText().toString();
	    strReferrer = etReferrer.getText().toString();
	    if (strName.length() == 0 || strPsw.length() == 0
		|| strPswConfirm.length() == 0) {
	    	toastInputEmpty.show();
	    } else {
	    	if (strPsw.length() < 6) {
	    	    toastPswErr.show();
	    	}else if(strPsw.length() > 18){
	    	    toastPswErr1.show();
	    	}else {
	    	    if (strPsw.equals(strPswConfirm)) {
	    		//个人注册放质检动画
	    		rlLoading.setVisibility(View.VISIBLE);
	    		// Network work runs off the UI thread; the fixed 2000 ms sleep keeps the checking
	    		// view on screen for at least two seconds even when the server answers at once.
	    		new Thread() {
	    		    @Override
	    		    public void run() {
	    			try {
	    			    sleep(2000);
	    			} catch (InterruptedException e) {
	    			    e.printStackTrace();
	    			}
	    			// Success requires the string returned by HttpConnect.doGet to equal "0"
	    			// exactly; the name goes through UnicodeUtil.stringToUnicode while password
	    			// and referrer are URL-encoded with Uri.encode.
	    			boolean ok = HttpConnect.doGet(REG_URL
	    					+ "?account="
	    					+ UnicodeUtil.stringToUnicode(strName)
	    					+"&password="+Uri.encode(strPsw)
	    					+"&shop_code="+Uri.encode(strReferrer)).equals("0");
	    			
	    			if (ok) {
	    			    //回调-成功（本地记录当前用户账号和密码；1s后进入下一步）
	    			    Message msg = new Message();
	    			    msg.what = 0;
	    			    handler.sendMessage(msg);
	    			    try {
	    				sleep(1000);
	    			    } catch (InterruptedException e) {
	    				e.printStackTrace();
	    			    }
	    			    Message msg1 = new Message();
	    			    msg1.what = 1;
	    			    handler.sendMessage(msg1);
	    			}else {
	    			    //回调-失败
	    			    Message msg = new Message();
	    			    msg.what = -1;
	    			    handler.sendMessage(msg);
	    			}
	    		    }
	    		}.start();
	    	    }else {
	    		toastPswConfirm.show();
	    	    }
	    	}
	    }
	}else{
	    Toast.makeText(this, "请您阅读服务条款并勾选同意", Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and may touch
     * views; it reads strName and strPsw, which submit() set before starting the worker.
     */
    private final Handler handler = new Handler(new Handler.Callback(){
	@Override
	public boolean handleMessage(Message msg) {
	    switch(msg.what){
	    case 0:     //注册成功
		rlLoading.setVisibility(View.GONE);
		rlLoadingOK.setVisibility(View.VISIBLE);
		StaticData.setSPData(getApplicationContext(),
			"username", strName);
		StaticData.setSPData(getApplicationContext(), "userpsw",
			strPsw);
		break;
	    case -1:	//注册失败
		rlLoading.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), "注册失败",
			Toast.LENGTH_SHORT).show();
		break;
	    case 1: 	//动画结束
		rlLoadingOK.setVisibility(View.GONE);
		setResult(1);
		finish();
		break;
	    }
	    return false;
	}
	
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key leads to the same confirmation dialog as the title bar's back arrow.
	if(keyCode==KeyEvent.KEYCODE_BACK){
	    exit();
	}
	return false;
    }
}
