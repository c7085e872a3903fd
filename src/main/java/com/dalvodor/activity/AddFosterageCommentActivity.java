/*
 * Lets the user either rate a fostering order with stars or file a complaint about it, and sends
 * that choice to one of two server endpoints. onCreate copies the order details from the intent
 * extras into static fields, shows them, and loads the order image with Glide. Tapping ly_complain
 * switches between the star panel and the complaint text panel, and isComplain tracks which one is
 * active. The submit button starts a thread that does an HTTP GET and hands the raw reply to
 * handlerLoadData on the main thread. That handler turns the reply code into a toast and closes
 * the screen on success.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvodor.data.HttpConnect;
import com.dalvodor.utils.UnicodeUtil;

public class AddFosterageCommentActivity extends Activity implements View.OnClickListener
{

	/**
	 * Both URLs end in "?", so submit appends the query directly, e.g. "order_id=7&star=4" for a
	 * rating.
	 */
	private static String SUBMIT_HOME_URL = "http://www.petcare.example/appServlet/fosterPersonalOrderEvaluateAction.action?";
	private static String SUBMIT_HOME_COMPLAIN_URL = "http://www.petcare.example/appServlet/fosterPersonalOrderComplaintsAction.action?";

	private Button btn_add_comment_submit;
	private EditText ed_addfc_complain;
	private ImageView iv_addfc_user;
	private RatingBar ratbar_add_comment;
	private TextView titleText;
	/**
	 * Static, so the value outlives the activity (each screen starts it from its bar); the rating
	 * is cut to an int, e.g. 3.5 becomes 3.
	 */
	private static int star_num = 5;

	/**
	 * Holds the "fid" extra and is sent as order_id in both requests; ID below is a separate extra
	 * shown only in the number field.
	 */
	private static String id = "1";

	private TextView tv_addfc_name;
	private TextView tv_addfc_num;
	private TextView tv_addfc_price;
	private TextView tv_addfc_time;
	private static String name = "1";
	private static String price = "1";
	private static String endTime = "1";
	private static String ID = "1";
	private static String imgurl = "1";

	private TextView tv_complain;

	/**
	 * Taken from the shown mode on every resume, so a new screen submits a rating until the user
	 * toggles, and a screen left in complaint mode still submits the complaint on its return.
	 */
	private static boolean isComplain = false;

	private LinearLayout ly_complain;

	private LinearLayout ly_add_comment_complain;
	private LinearLayout ly_add_comment_star;

	@Override
	protected void onResume()
	{
		// The complaint panel is visible only in complaint mode, because onClick always switches
		// panel visibility and the flag together.
		isComplain = ly_add_comment_complain.getVisibility() == View.VISIBLE;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fosterage_comment);

		initTitleBar();

		// The launching intent must carry the fid, name, price, endTime, ID and imgurl string
		// extras read here.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("fid");
		name = bundle.getString("name");
		price = bundle.getString("price");
		endTime = bundle.getString("endTime");
		ID = bundle.getString("ID");
		imgurl = bundle.getString("imgurl");
		ratbar_add_comment = (RatingBar) findViewById(R.id.ratbar_add_comment);
		// Seeds star_num from the bar's starting rating, so a submit without touching the bar
		// sends that value; the listener below keeps star_num in step afterwards.
		star_num = (int) ratbar_add_comment.getRating();
		iv_addfc_user = (ImageView) findViewById(R.id.iv_addfc_user);
		btn_add_comment_submit = (Button) findViewById(R.id.btn_add_comment_submit);
		ed_addfc_complain = (EditText) findViewById(R.id.ed_addfc_complain);

		tv_addfc_name = (TextView) findViewById(R.id.tv_addfc_name);
		tv_addfc_num = (TextView) findViewById(R.id.tv_addfc_num);
		tv_addfc_price = (TextView) findViewById(R.id.tv_addfc_price);
		tv_addfc_time = (TextView) findViewById(R.id.tv_addfc_time);
		tv_complain = (TextView) findViewById(R.id.tv_complain);
		ly_complain = (LinearLayout) findViewById(R.id.ly_complain);

		ly_add_comment_complain = (LinearLayout) findViewById(R.id.ly_add_comment_complain);
		ly_add_comment_star = (LinearLayout) findViewById(R.id.ly_add_comment_star);

		tv_addfc_name.setText(name);
		tv_addfc_num.setText(ID);
		tv_addfc_price.setText(price);
		tv_addfc_time.setText(endTime);

		btn_add_comment_submit.setOnClickListener(this);
		ly_complain.setOnClickListener(this);
		ratbar_add_comment.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				star_num = (int) rating;
			}
		});

		// imgurl is a path relative to the server base; the launcher icon shows until the image
		// arrives.
		Glide.with(this).load("http://www.petcare.example/appServlet/" + imgurl).centerCrop().placeholder(R.drawable.ic_launcher).crossFade().into(iv_addfc_user);

	}

	private void initTitleBar()
	{
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("寄养评价");

		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);

		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ly_complain:
			// Each branch swaps the visible panel, the button label and the title, then flips
			// isComplain so that submit picks the matching endpoint.
			if (isComplain)
			{
				tv_complain.setText("去投诉");
				tv_complain.setTextColor(Color.parseColor("#ff0000"));

				ly_add_comment_complain.setVisibility(View.GONE);
				ly_add_comment_star.setVisibility(View.VISIBLE);

				btn_add_comment_submit.setText("提交评价");

				titleText.setText("寄养评价");

				isComplain = isComplain ? false : true;

			} else
			{
				tv_complain.setText("去评价");
				tv_complain.setTextColor(Color.parseColor("#ff00ff"));

				ly_add_comment_complain.setVisibility(View.VISIBLE);
				ly_add_comment_star.setVisibility(View.GONE);

				btn_add_comment_submit.setText("提交投诉");

				titleText.setText("店铺投诉");

				isComplain = isComplain ? false : true;
			}
			break;
		case R.id.btn_add_comment_submit:
			submit();
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	// ================================提交和加载数据开始

	private void submit()
	{
		// The request runs off the main thread, and its reply returns through handlerLoadData. The
		// mode, the star count and the complaint text are read when the thread runs, not at the
		// moment of the click.
		new Thread()
		{
			public void run()
			{
				// If the request throws, the empty catch sends no message, so no toast appears and
				// the screen stays open.
				try
				{
					if (!isComplain)
					{
						String reData = HttpConnect.doGet(SUBMIT_HOME_URL + "order_id=" + id + "&star=" + star_num);
						Message m = new Message();
						m.what = 1;
						m.obj = reData;
						handlerLoadData.sendMessage(m);
					} else
					{
						// The complaint text is converted with UnicodeUtil.stringToUnicode before
						// it goes into the query string.
						String reData_c = HttpConnect.doGet(SUBMIT_HOME_COMPLAIN_URL + "order_id=" + id + "&content="
								+ UnicodeUtil.stringToUnicode(ed_addfc_complain.getText().toString()));
						Message m = new Message();
						m.what = 2;
						m.obj = reData_c;
						handlerLoadData.sendMessage(m);
					}
				} catch (Exception e)
				{
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so replies are handled there.
	 * A what of 1 is a rating reply and 2 is a complaint reply; obj carries the server's raw
	 * string.
	 */
	private Handler handlerLoadData = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:// 提交评价
				// Appending "" turns a null reply into "null". Like any other code not listed
				// below, it matches no case, so nothing is shown.
				String reDate = msg.obj + "";
				if (reDate.equals("0"))
				{
					// Only "0" counts as success and closes the screen; "-98", "-82" and "-1"
					// leave it open so the user can act on the message.
					AddFosterageCommentActivity.this.finish();
					Toast.makeText(AddFosterageCommentActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
				} else if (reDate.equals("-98"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
				} else if (reDate.equals("-82"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "请重新登录！", Toast.LENGTH_SHORT).show();
				} else if (reDate.equals("-1"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "已经评价过了！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 提交投诉
				String reDate_c = msg.obj + "";
				if (reDate_c.equals("0"))
				{
					AddFosterageCommentActivity.this.finish();
					Toast.makeText(AddFosterageCommentActivity.this, "投诉成功！", Toast.LENGTH_SHORT).show();
				} else if (reDate_c.equals("-98"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "投诉失败！", Toast.LENGTH_SHORT).show();
				} else if (reDate_c.equals("-82"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "请重新登录！", Toast.LENGTH_SHORT).show();
				} else if (reDate_c.equals("-1"))
				{
					Toast.makeText(AddFosterageCommentActivity.this, "已经投诉过了！", Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
			return false;
		}
	});

	// ================================提交和加载数据结束
}
