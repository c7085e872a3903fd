/*
 * Collects the options for one foster sub-order: one of two sizes, vaccine and sterilisation
 * status, whether the extra service is taken, and a quantity. It shows a running price and, on
 * submit, returns a FosterageOrderBean to the caller through setResult. The two size entries,
 * their ids and prices, and the extra-service price and id all come from the launching intent
 * through initPrices. That method must run before anything calls getPrice or submits. Most
 * selection state lives in static fields, so values survive between instances except those
 * finish() resets.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodor.bean.FosterageOrderBean;
import com.dalvodor.bean.PriceBean;
import com.dalvodor.utils.UnicodeUtil;
import com.dalvodor.view.DialogSelect;

import java.util.ArrayList;

//选择寄养相关信息: 大小、宠物类型,是否开通额外服务,是否打疫苗、绝育,数量
@SuppressWarnings({ "unchecked" })
public class FosterageOrderChosenActivity extends Activity implements View.OnClickListener{
	private EditText ed_forsterageinfo_typename, ed_forsterageinfo_num;
	private TextView tv_forsterageinfo_size, tv_forsterageinfo_price;
	private ImageView  iv_fosterageform_21,iv_fosterageform_22,iv_forsterageinfo_removenum,
	iv_fosterageform_31,iv_fosterageform_32,iv_forsterageinfo_addnum,
	iv_fosterageform_41,iv_fosterageform_42;
	private Button btn_fosterageinfo_submit;
	private LinearLayout ly_fosterageinfo_other,ly_forsterageinfo_size,
	rg_fosterage21,rg_fosterage22,rg_fosterage31,rg_fosterage32,rg_fosterage41,rg_fosterage42;
	// Only otherservice affects the price: "开通" adds the per-unit extra charge and "不开通" leaves it
	// out.
	private static String vaccine = "已打疫苗", sterilization = "已做绝育", otherservice = "开通"; 
	// 0 means done and 1 means not done; these codes, not the labels, go into the bean.
	private static int vaccineCode = 0, sterilizationCode = 0, otherserviceCode = 0;
	// priceID, sizes and prices are parallel two-element arrays indexed by pos_size.
	private static int[] priceID;
	// Per-unit price of the extra service, multiplied by the quantity in getPrice.
	private static double otherPrice=0;
	private static int otherPriceId = 0;
	private static String[] sizes;
	private static Double[] prices;
	private static int pos_size = 0;
	// The plus and minus buttons keep this between 1 and 999, but typed text is parsed without
	// bounds.
	private static int num = 1;
	private FosterageOrderBean fosterageOrderBean = new FosterageOrderBean();
	private static ArrayList<PriceBean> priceBeans = new ArrayList<>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the price whenever the screen comes back to the foreground.
		tv_forsterageinfo_price.setText(getPrice() + "元");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fosterage_order_chosen);
		initTitleBar();
		
		// Runs before the first getPrice call below, which reads sizes and prices.
		initPrices();
		
		iv_fosterageform_21= (ImageView) findViewById(R.id.iv_fosterageform_21);
		iv_fosterageform_22= (ImageView) findViewById(R.id.iv_fosterageform_22);
		iv_fosterageform_31= (ImageView) findViewById(R.id.iv_fosterageform_31);
		iv_fosterageform_32= (ImageView) findViewById(R.id.iv_fosterageform_32);
		iv_fosterageform_41= (ImageView) findViewById(R.id.iv_fosterageform_41);
		iv_fosterageform_42= (ImageView) findViewById(R.id.iv_fosterageform_42);
		
		rg_fosterage21 = (LinearLayout) findViewById(R.id.rg_fosterage21);
		rg_fosterage22 = (LinearLayout) findViewById(R.id.rg_fosterage22);
		rg_fosterage31 = (LinearLayout) findViewById(R.id.rg_fosterage31);
		rg_fosterage32 = (LinearLayout) findViewById(R.id.rg_fosterage32);
		rg_fosterage41 = (LinearLayout) findViewById(R.id.rg_fosterage41);
		rg_fosterage42 = (LinearLayout) findViewById(R.id.rg_fosterage42);
		
		ly_forsterageinfo_size = (LinearLayout) findViewById(R.id.ly_forsterageinfo_size);
		ly_fosterageinfo_other = (LinearLayout) findViewById(R.id.ly_fosterageinfo_other);
		
		ed_forsterageinfo_typename = (EditText)findViewById(R.id.ed_forsterageinfo_typename);
		tv_forsterageinfo_size = (TextView)findViewById(R.id.tv_forsterageinfo_size);
		tv_forsterageinfo_price = (TextView)findViewById(R.id.tv_forsterageinfo_price);
		btn_fosterageinfo_submit = (Button)findViewById(R.id.btn_fosterageinfo_submit);
		iv_forsterageinfo_removenum = (ImageView)findViewById(R.id.iv_forsterageinfo_removenum);
		iv_forsterageinfo_addnum = (ImageView)findViewById(R.id.iv_forsterageinfo_addnum);
		ed_forsterageinfo_num = (EditText)findViewById(R.id.ed_forsterageinfo_num);
		ed_forsterageinfo_num.addTextChangedListener(new TextWatcher(){
			private String temp;
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// An empty or non-numeric field, for example after deleting every digit, makes
				// parseInt throw, so num falls back to 1 and the label shows 0元.
				temp = s + "";
				try {
					num = Integer.parseInt(temp);
					tv_forsterageinfo_price.setText(getPrice() + "元");
				} catch (Exception e) {
					num = 1;
					tv_forsterageinfo_price.setText("0元");
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			});
		ly_forsterageinfo_size.setOnClickListener(this);
		btn_fosterageinfo_submit.setOnClickListener(this);
		iv_forsterageinfo_removenum.setOnClickListener(this);
		iv_forsterageinfo_addnum.setOnClickListener(this);
		rg_fosterage21.setOnClickListener(this);
		rg_fosterage22.setOnClickListener(this);
		rg_fosterage31.setOnClickListener(this);
		rg_fosterage32.setOnClickListener(this);
		rg_fosterage41.setOnClickListener(this);
		rg_fosterage42.setOnClickListener(this);
		
		tv_forsterageinfo_price.setText(getPrice() + "元");
	}
	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("预约下单");
		ImageView titleBtnBack = (ImageView) findViewById(R.id.back_img);
		titleBtnBack.setVisibility(View.VISIBLE);
		titleBtnBack.setOnClickListener(this);
	}
	private DialogSelect dialog;
	private void selectSize(){
		// The dialog preselects pos_size and reports the chosen row as the clicked view's id, 0 or
		// 1, which maps directly to an index into sizes.
		dialog = new DialogSelect(this, R.style.dialog_select, new DialogSelect.LeaveDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 0:
					tv_forsterageinfo_size.setText(sizes[0]);
					pos_size = 0;
					break;
				case 1:
					tv_forsterageinfo_size.setText(sizes[1]);
					pos_size = 1;
					break;
				default:
					break;
				}
				dialog.cancel();
				try {
					tv_forsterageinfo_price.setText(getPrice() + "元");
				} catch (Exception e) {
					tv_forsterageinfo_price.setText("0元");
				}
			}
		}, "选择大小", sizes, pos_size);
		dialog.show();
	}
	/**获取预期价格**/
	private double getPrice(){
		double price = 0;
		try {
			// Re-reads the quantity field itself instead of using the static num.
			double num = Double.parseDouble(ed_forsterageinfo_num.getText().toString());
			String size = tv_forsterageinfo_size.getText().toString();
			
			double price1 = 0;
			double price2 = otherPrice;
			
			if(size.equals(sizes[0])){
				price1 = prices[0];
			}else if(size.equals(sizes[1])){
				price1 = prices[1];
			}else {
				price1 = prices[0];
			}
			
			if(otherservice.equals("开通")){
				price = price1 + price2*num;
			}else if(otherservice.equals("不开通")){
				price = price1;
			}
		} catch (Exception e) {
			price = 0;
		}
		return price;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.ly_forsterageinfo_size:
			//选择寄养大小
			selectSize();
			break;
		case R.id.rg_fosterage41:
			//计算额外服务的价格
			iv_fosterageform_41.setImageResource(R.drawable.ok_select);
			iv_fosterageform_42.setImageResource(R.drawable.ok_noselect);
			ly_fosterageinfo_other.setVisibility(View.VISIBLE);
			otherservice = "开通";
			try {
				tv_forsterageinfo_price.setText(getPrice() + "元");
			} catch (Exception e) {
				tv_forsterageinfo_price.setText("0元");
			}
			break;
		case R.id.rg_fosterage42:
			iv_fosterageform_42.setImageResource(R.drawable.ok_select);
			iv_fosterageform_41.setImageResource(R.drawable.ok_noselect);
			ly_fosterageinfo_other.setVisibility(View.GONE);
			otherservice = "不开通";
			try {
				tv_forsterageinfo_price.setText(getPrice() + "元");
			} catch (Exception e) {
				tv_forsterageinfo_price.setText("0元");
			}
			break;
		case R.id.iv_forsterageinfo_removenum:
			if(num>1){
				num--;
				// setText fires the text watcher, which updates num and the price label.
				ed_forsterageinfo_num.setText(num + "");
			}
			break;
		case R.id.iv_forsterageinfo_addnum:
			if(num<999){
				num++;
				ed_forsterageinfo_num.setText(num + "");
			}
			break;
		case R.id.rg_fosterage21:
			iv_fosterageform_21.setImageResource(R.drawable.ok_select);
			iv_fosterageform_22.setImageResource(R.drawable.ok_noselect);
			vaccine = "已打疫苗";
			vaccineCode = 0;
			break;
		case R.id.rg_fosterage22:
			iv_fosterageform_22.setImageResource(R.drawable.ok_select);
			iv_fosterageform_21.setImageResource(R.drawable.ok_noselect);
			vaccine = "未打疫苗";
			vaccineCode = 1;
			break;
		case R.id.rg_fosterage31:
			iv_fosterageform_31.setImageResource(R.drawable.ok_select);
			iv_fosterageform_32.setImageResource(R.drawable.ok_noselect);
			sterilization = "已做绝育";
			sterilizationCode = 0;
			break;
		case R.id.rg_fosterage32:
			iv_fosterageform_32.setImageResource(R.drawable.ok_select);
			iv_fosterageform_31.setImageResource(R.drawable.ok_noselect);
			sterilization = "未做绝育";
			sterilizationCode = 1;
			break;
		case R.id.btn_fosterageinfo_submit:
			// The pet type must be non-empty; the other options always have a value.
			if(!ed_forsterageinfo_typename.getText().toString().equals("")){
				
				try {
					Bundle bundle = new Bundle();
					// The price goes to text, loses a trailing ".0", and is parsed back, which
					// keeps its numeric value (80.0 becomes "80", then 80.0). A missing priceID or
					// an unparseable quantity throws and ends up in the toast below.
					fosterageOrderBean = new FosterageOrderBean(
							ed_forsterageinfo_typename.getText().toString(), vaccineCode,
							sterilizationCode, priceID[pos_size], otherPriceId,
							Double.parseDouble((getPrice() + "").replaceAll("\\.0$", "")), Integer.parseInt(ed_forsterageinfo_num.getText().toString()));					
					bundle.putSerializable("fosteragebean", fosterageOrderBean);
					
					Intent intent=new Intent();
					intent.putExtras(bundle);
					// The caller reads the bean from the "fosteragebean" extra of this result.
					setResult(RESULT_OK, intent);
					
					this.finish();
					
				} catch (Exception e) {
					Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this, "请输入宠物类型", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	private void initPrices(){
		try {
			Bundle bundle = this.getIntent().getExtras();
			// Expects at least two entries; a missing bundle or a shorter list throws, and the
			// static arrays keep whatever an earlier instance stored.
			priceBeans = (ArrayList<PriceBean>) bundle.getSerializable("priceBeans");
			priceID = new int[]{priceBeans.get(0).getId(), priceBeans.get(1).getId()};
			// Size labels arrive escaped and are decoded with UnicodeUtil.unicodeToString before
			// display and matching.
			sizes = new String[]{UnicodeUtil.unicodeToString(priceBeans.get(0).getType()), UnicodeUtil.unicodeToString(priceBeans.get(1).getType())};
			prices = new Double[]{priceBeans.get(0).getPrice(), priceBeans.get(1).getPrice()};
			// Bundle.getDouble and getInt return 0 when the key is absent.
			otherPrice = bundle.getDouble("otherPrice");
			otherPriceId = bundle.getInt("otherPriceId");
		} catch (Exception e) {
			Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void finish() {
		super.finish();
		// The vaccine and sterilisation labels are not reset here, only their codes.
		pos_size = 0;
		// the next sub-order starts from the layout's defaults, as its check images do
		vaccineCode = 0;
		sterilizationCode = 0;
		otherservice = "开通";
		num = 1;
	}
}
