/*
 * Shows an order-confirmation screen for one product and keeps the quantity field, the price
 * labels and three option rows in step. The quantity EditText is the source that the price getters
 * parse. The plus and minus buttons change num and write it back into the field, which fires the
 * TextWatcher that refreshes every label. Each option row opens a DialogSelect whose listener
 * stores the picked index and updates its label; the after-sales choice also sets insurance, which
 * getTotalPrice adds once to the goods price.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodor.view.DialogSelect;
import com.dalvodor.view.DialogSelect.LeaveDialogListener;

/**
 * 确认订单界面
 */
public class ShoppingOrderActivity extends Activity implements OnClickListener {
	/**
	 * Clickable rows; onCreate registers each one, along with the buttons, on this activity's
	 * onClick.
	 */
	private LinearLayout ly_shoppingorder_address,
			ly_shoppingorder_expresstypes, ly_shoppingorder_servicetypes,
			ly_shoppingorder_freight_insurance;

	private EditText ed_shoppingorder_num;
	private ImageView iv_shoppingorder_removenum, iv_shoppingorder_addnum,
			back;
	private TextView tv_shoppingorder_expresstypes,
			tv_shoppingorder_servicetypes, tv_shoppingorder_freight_insurance, tv_shoppingorder_price, tv_shoppingorder_total_price, tv_shoppingorder_total_num, tv_shoppingorder_num,
			tv_shoppingorder_goodsnum, title;
	/**
	 * Quantity mirrored from the edit field. The buttons keep it between 1 and 999, but typed text
	 * is parsed into it without those bounds.
	 */
	private int num = 1;
	/**
	 * Index of the chosen courier. It is handed back to the next express dialog so that dialog
	 * receives the current selection.
	 */
	private int pos_type = 0;
	private int pos_service = 0;
	private int pos_freight_insurance = 0;
	/**
	 * Holds only the most recently built dialog; each listener cancels it through this field after
	 * a pick.
	 */
	private DialogSelect dialog;

	// 商品单价
	private double singlePrice = 1699.8;

	// 保险价钱
	private double insurance = 0;

	/**
	 * Options for the three pickers; a picked view's id is used as an index into these arrays.
	 */
	private String[] expressTypes = { "顺丰", "韵达", "申通" };
	/**
	 * Labels only. The amounts 0, 348 and 588 are set separately in selectService.
	 */
	private String[] serviceTypes = { "全国联保 0.00元", "延保一年 348.00元", "延保两年 588.00元" };
	private String[] freightInsurance = { "卖家已为您的运费投保，最高赔付25元" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_order);

		back = (ImageView) findViewById(R.id.back_img);
		iv_shoppingorder_removenum = (ImageView) findViewById(R.id.iv_shoppingorder_removenum);// 减少商品数量
		iv_shoppingorder_addnum = (ImageView) findViewById(R.id.iv_shoppingorder_addnum);// 添加商品数量
		ed_shoppingorder_num = (EditText) findViewById(R.id.ed_shoppingorder_num);// 商品数量
		title = (TextView) findViewById(R.id.title_tv);// 头部标题
		tv_shoppingorder_expresstypes = (TextView) findViewById(R.id.tv_shoppingorder_expresstypes);// 快递类型
		tv_shoppingorder_servicetypes = (TextView) findViewById(R.id.tv_shoppingorder_servicetypes);// 售后服务类型
		tv_shoppingorder_freight_insurance = (TextView) findViewById(R.id.tv_shoppingorder_freight_insurance);// 物流险类型
		tv_shoppingorder_price = (TextView) findViewById(R.id.tv_shoppingorder_price);
		tv_shoppingorder_total_price = (TextView) findViewById(R.id.tv_shoppingorder_total_price);
		tv_shoppingorder_total_num = (TextView) findViewById(R.id.tv_shoppingorder_total_num);
		tv_shoppingorder_num = (TextView) findViewById(R.id.tv_shoppingorder_num);
		tv_shoppingorder_goodsnum = (TextView) findViewById(R.id.tv_shoppingorder_goodsnum);
		ly_shoppingorder_expresstypes = (LinearLayout) findViewById(R.id.ly_shoppingorder_expresstypes);// 选择快递方式
		ly_shoppingorder_servicetypes = (LinearLayout) findViewById(R.id.ly_shoppingorder_servicetypes);// 选择售后服务类型
		ly_shoppingorder_freight_insurance = (LinearLayout) findViewById(R.id.ly_shoppingorder_freight_insurance);// 选择物流险
		ly_shoppingorder_address = (LinearLayout) findViewById(R.id.ly_shoppingorder_address);
		
		iv_shoppingorder_addnum.setOnClickListener(this);
		iv_shoppingorder_removenum.setOnClickListener(this);
		back.setOnClickListener(this);
		ly_shoppingorder_expresstypes.setOnClickListener(this);
		ly_shoppingorder_servicetypes.setOnClickListener(this);
		ly_shoppingorder_freight_insurance.setOnClickListener(this);
		ly_shoppingorder_address.setOnClickListener(this);

		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("确认订单");
		// The price is a double with one decimal digit here, so appending "0" gives two places: 1
		// × 1699.8 prints as "¥1699.80". getNormalPrice parses the field's text, so this needs the
		// layout to give the field a numeric starting value.
		tv_shoppingorder_price.setText("¥" + getNormalPrice() + "0");// 进入界面显示商品单价
		tv_shoppingorder_total_price.setText("¥" + getTotalPrice() + "0");
		// Hardcoded to 1 to match num's starting value, not read from the field.
		tv_shoppingorder_total_num.setText("共" + 1 + "件，总金额");
		tv_shoppingorder_num.setText("共" + 1 + "件商品，合计");
		tv_shoppingorder_goodsnum.setText("X1");

		/** 商品数量变化时刷新价格 */
		ed_shoppingorder_num.addTextChangedListener(new TextWatcher() {

			private String temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change re-parses the whole text. Empty or non-numeric input throws and
				// lands in the catch.
				temp = s + "";
				try {
					// Must run before the label updates so the buttons step from the value now
					// shown. The getters below parse the same text again rather than using num.
					num = Integer.parseInt(temp);
					tv_shoppingorder_price.setText("¥" + getNormalPrice() + "0");
					tv_shoppingorder_total_price
							.setText("¥" + getTotalPrice() + "0");
					tv_shoppingorder_total_num
							.setText("共" + getGoodsNum() + "件，总金额");
					tv_shoppingorder_num
							.setText("共" + getGoodsNum() + "件商品，合计");
					tv_shoppingorder_goodsnum.setText("X" + getGoodsNum());
					
				} catch (Exception e) {
					// Resets num to 1 and zeroes the prices without rewriting the field, so the
					// text and the labels can disagree until the next valid edit.
					num = 1;
					tv_shoppingorder_price.setText("¥0.00");
					tv_shoppingorder_total_price.setText("¥0.00");
					tv_shoppingorder_total_num.setText("共1件，总金额");
					tv_shoppingorder_num.setText("共1件商品，合计");
					tv_shoppingorder_goodsnum.setText("X1");
				}
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.ly_shoppingorder_address:
			startActivity(new Intent(ShoppingOrderActivity.this,
					ShoppingAddressSelectActivity.class));
			break;
		case R.id.iv_shoppingorder_removenum:
			// The floor is enforced only here. setText then fires onTextChanged, which re-parses
			// the field and redraws the labels.
			if (num > 1) {
				num--;
				ed_shoppingorder_num.setText(num + "");
			}
			break;
		case R.id.iv_shoppingorder_addnum:
			// Caps button stepping at 999; for example, 998 becomes 999 and a further tap does
			// nothing.
			if (num < 999) {
				num++;
				ed_shoppingorder_num.setText(num + "");
			}
			break;
		case R.id.ly_shoppingorder_servicetypes:
			selectService();
			break;
		case R.id.ly_shoppingorder_expresstypes:
			selectExpress();
			break;

		case R.id.ly_shoppingorder_freight_insurance:
			selectFreightInsurance();
			break;
		}
	}

	/** 快递方式显示弹出框 */
	public void selectExpress() {
		dialog = new DialogSelect(ShoppingOrderActivity.this,
				R.style.dialog_select, new LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						// The view id is read as the option's index, so the ids can only be 0, 1
						// or 2 for expressTypes to be indexed correctly.
						switch (v.getId()) {
						case 0:
							tv_shoppingorder_expresstypes.setText("快递："
									+ expressTypes[0] + " 免邮");
							pos_type = 0;
							break;
						case 1:
							tv_shoppingorder_expresstypes.setText("快递："
									+ expressTypes[1] + " 免邮");
							pos_type = 1;
							break;
						case 2:
							tv_shoppingorder_expresstypes.setText("快递："
									+ expressTypes[2] + " 免邮");
							pos_type = 2;
							break;
						}
						// Runs after any id, including one that matches no case, so the dialog
						// always closes.
						dialog.cancel();
					}
				}, "选择快递方式", expressTypes, pos_type);
		dialog.show();

	}

	/** 售后服务显示弹出框 */
	public void selectService() {
		dialog = new DialogSelect(ShoppingOrderActivity.this,
				R.style.dialog_select, new LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case 0:
							tv_shoppingorder_servicetypes.setText(serviceTypes[0]);
							// insurance must be set before getTotalPrice runs. For example, with 2
							// items and option 1 the total is 2 × 1699.8 + 348 = 3747.6, shown as
							// "¥3747.60".
							insurance = 0;
							// getNormalPrice ignores insurance, so this line redraws an unchanged
							// value.
							tv_shoppingorder_price.setText("¥" + getNormalPrice() + "0");
							tv_shoppingorder_total_price
									.setText("¥" + getTotalPrice() + "0");
							pos_service = 0;
							break;
						case 1:
							tv_shoppingorder_servicetypes.setText(serviceTypes[1]);
							insurance = 348;
							pos_service = 1;
							tv_shoppingorder_price.setText("¥" + getNormalPrice() + "0");
							tv_shoppingorder_total_price
									.setText("¥" + getTotalPrice() + "0");
							break;
						case 2:
							tv_shoppingorder_servicetypes.setText(serviceTypes[2]);
							insurance = 588;
							pos_service = 2;
							tv_shoppingorder_price.setText("¥" + getNormalPrice() + "0");
							tv_shoppingorder_total_price
									.setText("¥" + getTotalPrice() + "0");
							break;
						}
						dialog.cancel();						
					}
				}, "延保服务", serviceTypes, pos_service);
		dialog.show();

	}

	/** 运费险显示弹出框 */
	public void selectFreightInsurance() {
		dialog = new DialogSelect(ShoppingOrderActivity.this,
				R.style.dialog_select, new LeaveDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// There is only one choice, so the only change a pick makes is to the
						// label text.
						case 0:
							tv_shoppingorder_freight_insurance
									.setText(freightInsurance[0]);
							pos_freight_insurance = 0;
							break;
						}
						dialog.cancel();
					}
				}, "运费险", freightInsurance, pos_freight_insurance);
		dialog.show();

	}
	
	/** 获取商品总价合计-保留两位小数*/
	public double getNormalPrice(){
		// Throws NumberFormatException on empty or non-numeric text; inside onTextChanged this is
		// caught, but from the dialogs it is not.
		int goodsNum = Integer.parseInt(ed_shoppingorder_num.getText().toString());
		double totalPrice = goodsNum * singlePrice;
		// Rounds to cents: multiply by 100, round to the nearest long, divide by 100.0. This
		// removes float noise; for example, 3 × 1699.8 comes out as 5099.4.
		return Math.round(totalPrice * 100)/100.0;
	}
	
	/** 获取总金额合计-保留两位小数*/
	public double getTotalPrice(){
		int goodsNum = Integer.parseInt(ed_shoppingorder_num.getText().toString());
		// The service price is added once per order, not once per item.
		double totalPrice = goodsNum * singlePrice + insurance; 
		return Math.round(totalPrice * 100)/100.0;
	}
	
	public int getGoodsNum(){
		// Parses the field each time instead of returning num, so after invalid input it throws
		// rather than giving 1.
		return Integer.parseInt(ed_shoppingorder_num.getText().toString());
	}
}
