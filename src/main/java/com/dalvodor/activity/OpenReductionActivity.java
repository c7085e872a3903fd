/*
 * Takes the user to membership payment, with an optional invitation code. With an empty code, the
 * submit button opens FormPayActivity at once. Otherwise the code is checked by a server call on a
 * background thread and the reply goes to the handler. The handler opens the same payment screen
 * when the server answers 0 and shows a toast when it answers -1. The code is kept in the static
 * invcode so the handler can add it to the payment details after the check, and the header shows
 * the user's decoded account name and avatar.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.data.AsyncBitmapLoader;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.data.StaticData;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.RoundImageView;

import java.net.URLEncoder;

/**
 * 开通会员
 */
public class OpenReductionActivity extends Activity implements View.OnClickListener {
	private TextView tv_openreduction_name;
	private TextView title;
	private RoundImageView userImageView;
	private Button btn_openreduction_submit;
	private AsyncBitmapLoader asyncBitmapLoader;
	private ImageView back;
	private EditText et_aor_val;
	/**
	 * Set on each submit, in upper case, and read again by the handler when the check reply
	 * arrives.
	 */
	private static String invcode = "";
	private static String URL = "http://www.server.example/dalvodorServlet/checkUserSignAction.action?sign=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_reduction);
		initView();
	}
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Concatenating with "" turns a null reply into the text null, so only the exact
				// replies 0 and -1 act and any other reply does nothing.
				if (("" + msg.obj).equals("0")) {
					Intent intent = new Intent(
							OpenReductionActivity.this,
							FormPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("money", "10000");
					bundle.putString("goods_name", "示例会员");
					// goods_content is the decoded account name, a # and the code. For example,
					// account user1 with code AB12 gives user1#AB12, and with no code the value
					// ends in #.
					bundle.putString(
							"goods_content",
							UnicodeUtil
									.unicodeToString(StaticData.user
											.getAccount())
									+ "#" + invcode);
					// The user id must be a decimal integer string for parseInt to succeed.
					bundle.putInt("id",
							Integer.parseInt(StaticData.user.getId()));
					bundle.putInt("type", 5);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if (("" + msg.obj).equals("-1")) {
					Toast.makeText(OpenReductionActivity.this, "不存在此邀请码", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			return false;
		}
	});
	private void initView() {
		title = (TextView) findViewById(R.id.title_tv);
		tv_openreduction_name = (TextView) findViewById(R.id.tv_openreduction_name);
		back = (ImageView) findViewById(R.id.back_img);
		btn_openreduction_submit = (Button) findViewById(R.id.btn_openreduction_submit);
		userImageView = (RoundImageView) findViewById(R.id.img_openreduction);
		et_aor_val = (EditText) findViewById(R.id.et_aor_val);
		title.setText("会员支付");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		btn_openreduction_submit.setOnClickListener(this);
		tv_openreduction_name.setText(UnicodeUtil
				.unicodeToString(StaticData.user.getAccount()));
		// The avatar already held by UserInfoLogoActivity is used first. The loader is only called
		// when that is null and the user has a non-empty image URL.
		if (UserInfoLogoActivity.userLogoBm != null) {
			userImageView.setImageBitmap(UserInfoLogoActivity.userLogoBm);
		} else if (StaticData.user.getImage_url() != null
				&& !StaticData.user.getImage_url().equals("")) {
			asyncBitmapLoader = new AsyncBitmapLoader();
			Bitmap bmp1 = asyncBitmapLoader.loadBitmap(userImageView,
					StaticData.user.getImage_url(), new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});

			// A bitmap returned at once is shown. Otherwise the launcher icon stands in, and the
			// callback replaces it when it is called.
			if (bmp1 != null) {
				userImageView.setImageBitmap(bmp1);
			} else {
				userImageView.setImageResource(R.drawable.ic_launcher);
			}
		} else {
			userImageView.setImageResource(R.drawable.ic_launcher);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_img) {
			finish();
		}
		if (view == btn_openreduction_submit) {
			// The code is upper-cased before both the empty test and the server check, so it is
			// always sent in capitals.
			invcode = et_aor_val.getText().toString().toUpperCase();
			if (invcode.equals("")) {
				Intent intent = new Intent(
						OpenReductionActivity.this,
						FormPayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("money", "10000");
				bundle.putString("goods_name", "示例会员");
				bundle.putString(
						"goods_content",
						UnicodeUtil
								.unicodeToString(StaticData.user
										.getAccount())
								+ "#" + invcode);
				bundle.putInt("id",
						Integer.parseInt(StaticData.user.getId()));
				bundle.putInt("type", 5);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				new Thread() {
					public void run() {
						try {
							// The code is URL-encoded as UTF-8 so characters such as spaces or &
							// stay inside the sign parameter. If the request throws, no message is
							// sent and the screen stays unchanged.
							String result = HttpConnect.doGet(URL + URLEncoder.encode(invcode, "UTF-8"));
							Message msg = new Message();
							msg.what = 101;
							msg.obj = result;
							handler.sendMessage(msg);
						} catch (Exception e) {
						}
					}
				}.start();
			}
		}
	}

}
