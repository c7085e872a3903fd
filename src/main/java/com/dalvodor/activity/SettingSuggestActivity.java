/*
 * Collects a feedback category, title and body, checks their lengths, and sends them in one GET
 * request from a background thread. The worker passes each text value through
 * UnicodeUtil.stringToUnicode before adding it to the query. It then posts 0 for a "0" reply, or 1
 * otherwise, to a Handler on the main thread. A 0 shows a dialog whose confirm button closes the
 * screen; a 1 or an exception only shows a toast, leaving the input in place for another try. The
 * category index is chosen through a DialogSelect and indexes dialogSelectStr.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogAlert;
import com.dalvodor.view.DialogSelect;

public class SettingSuggestActivity extends Activity implements View.OnClickListener {
	private LinearLayout LlClass;
	private EditText etTitle,etCon;
	private TextView tvClass,tvInputCount;
	private Button btnSubmit;
	private DialogSelect dialog;
	private DialogAlert dialogTips;
	private final static String URL_PATH="http://www.app-service.example/appServlet/suggestAction.action";
	/**
	 * Limits are counted in Java chars. Only the body gets a live counter; the title limit is
	 * checked only on submit.
	 */
	private final static int CON_MAX_COUNT=200;
	private final static int TITLE_MAX_COUNT=20;
	/**
	 * Index into dialogSelectStr that is sent as the type parameter. It starts at 0, so a user who
	 * never opens the picker sends the first category.
	 */
	private int dialogSelect=0;
	/**
	 * Static, and written just before the worker starts; the worker reads them from its own
	 * thread.
	 */
	private static String title,content;
	private String[]dialogSelectStr={"Bug反馈","意见建议","其他"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_suggest);
		LlClass=(LinearLayout)findViewById(R.id.ll_suggest_class);
		etTitle=(EditText)findViewById(R.id.et_suggest_title);
		etCon=(EditText)findViewById(R.id.et_suggest_con);
		tvClass=(TextView)findViewById(R.id.tv_suggest_class);
		tvInputCount=(TextView)findViewById(R.id.tv_suggest_input_count);
		btnSubmit=(Button)findViewById(R.id.btn_suggest_submit);
		
		LlClass.setClickable(true);
		LlClass.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		initTitleBar();
		
		
		etCon.addTextChangedListener(new TextWatcher() {            
            public void onTextChanged(CharSequence s, int start, int before,  int count) {            	
                int len = s.length();
                tvInputCount.setText(len+"/"+CON_MAX_COUNT);
                // For example, 201 characters show 201/200 in a red shade. The text is not cut;
                // submit refuses it instead.
                if(len>CON_MAX_COUNT)
                	tvInputCount.setTextColor(Color.parseColor("#ff8080"));
                else	
                	tvInputCount.setTextColor(Color.parseColor("#cccccc"));
            }            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {            	
            }            
            public void afterTextChanged(Editable s) {            	
            }    
        });

	}
	
	private void initTitleBar()
	{
		((TextView)findViewById(R.id.title_tv)).setText("意见反馈");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back_img)
			finish();
		else if(v==LlClass)
			selectClass();
		else if(v==btnSubmit)
			submit();
	}
	
	public void submit()
	{
		title=etTitle.getText().toString();
		content=etCon.getText().toString();
		// Checks run in this order and stop at the first failure, so an empty title is reported
		// even when the body is also too long.
		if(title.length()==0)
			Toast.makeText(getApplicationContext(), "请输入标题，简单概括一下吧", Toast.LENGTH_SHORT).show();
		else if(title.length()>TITLE_MAX_COUNT)
			Toast.makeText(getApplicationContext(), "标题不能超过20个字符", Toast.LENGTH_SHORT).show();
		else if(content.length()==0)
			Toast.makeText(getApplicationContext(), "请输入你要反馈的内容", Toast.LENGTH_SHORT).show();
		else if(content.length()>CON_MAX_COUNT)
			Toast.makeText(getApplicationContext(), "反馈内容不能超过200个字符", Toast.LENGTH_SHORT).show();
		else
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						String tle=UnicodeUtil.stringToUnicode(title);
						String con=UnicodeUtil.stringToUnicode(content);
						// The category label is encoded the same way as the title and body.
						String url=URL_PATH+"?type="+UnicodeUtil.stringToUnicode(dialogSelectStr[dialogSelect])+"&title="+tle+"&content="+con;
						String str=HttpConnect.doGet(url);
						Message msg=new Message();
						// Only an exact "0" reply counts as success.
						if(str.equals("0"))
							msg.what=0;						
						else
							msg.what=1;
						handler.sendMessage(msg);
					}catch(Exception e)
					{
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SettingSuggestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}.start();
			
		}
	}
	
	Handler handler=new Handler(new Handler.Callback()
	{		
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what==0)
			{
				// A new dialog is made for each success. Confirming it closes the activity, while
				// the cancel callback does nothing.
				dialogTips=new DialogAlert(SettingSuggestActivity.this,true);
				dialogTips.setContent("反馈结果", "反馈成功，我们会尽快给您答复。\n感谢您的反馈！","确定","");
				dialogTips.setDialogCallback(new DialogAlert.Dialogconfirm() {
					@Override
					public void dialogdo() {
						finish();
					}
				}, new DialogAlert.Dialogcancel() {
					@Override
					public void dialogCancel()
					{
					}
				});
				dialogTips.show();
			}
			else
				Toast.makeText(getApplicationContext(), "意见提交出错，请重试", Toast.LENGTH_SHORT).show();
			
			return false;
		}				
	});
	
	public void selectClass()
	{
		dialog = new DialogSelect(SettingSuggestActivity.this,R.style.dialog_select, new DialogSelect.LeaveDialogListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					// Clicks whose id is not 0, 1 or 2 keep the previous index, so the label below
					// never goes out of range.
					case 0:
						dialogSelect=0;
						break;
					case 1:
						dialogSelect=1;
						break;
					case 2:
						dialogSelect=2;
						break;
				}
				tvClass.setText(dialogSelectStr[dialogSelect]);
				dialog.cancel();
			}
		}, "选择分类", dialogSelectStr, dialogSelect);
		dialog.show();
	}
}
