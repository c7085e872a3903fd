/*
 * Exercises the order confirmation screen, which starts with one item at ¥1699.80 and recomputes
 * its price, total and count labels whenever the quantity or a chosen option changes. pick()
 * drives the option dialogs by clicking a row and then the i-th entry of the dialog that appears,
 * which closes it. The address row leads on to the address list and from there to the address
 * editor, each opened from the intent the previous screen started. Every test gets a fresh
 * activity, so quantity never carries over between tests.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order screen (reached only through an adapter that nothing uses: started directly). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingOrderActivityTest {

	private ShoppingOrderActivity order;

	@Before
	public void openOrder() {
		order = Robolectric.buildActivity(ShoppingOrderActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) order.findViewById(id)).getText().toString();
	}

	/** Opens the choice behind the row and picks the item at index i. */
	private void pick(int rowId, int i) {
		// The click shows a dialog whose entries are laid out as one LinearLayout each inside
		// ly_diglog_long; the clickable view is each entry's first child.
		order.findViewById(rowId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(true, d.isShowing());
		LinearLayout items = (LinearLayout) d.findViewById(R.id.ly_diglog_long);
		((LinearLayout) items.getChildAt(i)).getChildAt(0).performClick();
		// Choosing an entry dismisses the dialog.
		assertEquals(false, d.isShowing());
	}

	@Test
	public void theTotalFollowsQuantityAndChoicesAndTheAddressListOpensTheEditor() throws Exception {
		assertEquals("确认订单", text(R.id.title_tv));
		assertEquals("¥1699.80", text(R.id.tv_shoppingorder_price));
		assertEquals("¥1699.80", text(R.id.tv_shoppingorder_total_price));

		// Two adds and one remove leave 2 items: 2 × 1699.80 = 3399.60 in both price and total,
		// and every count label follows the new quantity.
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		order.findViewById(R.id.iv_shoppingorder_removenum).performClick();
		assertEquals("2", text(R.id.ed_shoppingorder_num));
		assertEquals("¥3399.60", text(R.id.tv_shoppingorder_price));
		assertEquals("¥3399.60", text(R.id.tv_shoppingorder_total_price));
		assertEquals("X2", text(R.id.tv_shoppingorder_goodsnum));
		assertEquals("共2件，总金额", text(R.id.tv_shoppingorder_total_num));
		assertEquals("共2件商品，合计", text(R.id.tv_shoppingorder_num));

		pick(R.id.ly_shoppingorder_expresstypes, 2);
		assertEquals("快递：申通 免邮", text(R.id.tv_shoppingorder_expresstypes));
		// The service option adds to the total only: 3399.60 + 348.00 = 3747.60, while the goods
		// price stays 3399.60.
		pick(R.id.ly_shoppingorder_servicetypes, 1);
		assertEquals("延保一年 348.00元", text(R.id.tv_shoppingorder_servicetypes));
		assertEquals("¥3399.60", text(R.id.tv_shoppingorder_price));
		assertEquals("¥3747.60", text(R.id.tv_shoppingorder_total_price));
		pick(R.id.ly_shoppingorder_freight_insurance, 0);
		assertEquals("卖家已为您的运费投保，最高赔付25元", text(R.id.tv_shoppingorder_freight_insurance));

		// A third item with the service kept: 3 × 1699.80 + 348.00 = 5447.40.
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		assertEquals("¥5447.40", text(R.id.tv_shoppingorder_total_price));

		order.findViewById(R.id.ly_shoppingorder_address).performClick();
		// The address row starts the address list, which is opened from that intent and shows
		// three entries; row 1 is built through the shared adapter helper.
		Intent next = shadowOf(order).getNextStartedActivity();
		ShoppingAddressSelectActivity addresses = open(next);
		assertEquals("选择地址", ((TextView) addresses.findViewById(R.id.title_tv)).getText().toString());
		ListView list = (ListView) addresses.findViewById(R.id.list_shoppingaddress);
		assertEquals(3, list.getAdapter().getCount());
		View second = SearchGoodsActivityTest.row(list, 1);
		assertEquals("李四", ((TextView) second.findViewById(R.id.tv_shoppingaddress_name)).getText().toString());
		assertEquals("09876543211", ((TextView) second.findViewById(R.id.tv_shoppingaddress_telephone)).getText().toString());

		addresses.findViewById(R.id.btn_shoppingaddress_maneger).performClick();
		EditAddressActivity edit = open(shadowOf(addresses).getNextStartedActivity());
		assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());
		edit.findViewById(R.id.back_img).performClick();
		assertEquals(true, edit.isFinishing());
	}

	@Test
	public void theButtonsKeepOneTo999AndBadTypedTextShowsNoPrice() {
		// Removing at 1 stays at 1 and adding at 999 stays at 999; typed 999 gives 999 × 1699.80 =
		// 1698100.20.
		order.findViewById(R.id.iv_shoppingorder_removenum).performClick();
		assertEquals("1", text(R.id.ed_shoppingorder_num));
		EditText num = (EditText) order.findViewById(R.id.ed_shoppingorder_num);
		num.setText("999");
		assertEquals("¥1698100.20", text(R.id.tv_shoppingorder_total_price));
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		assertEquals("999", text(R.id.ed_shoppingorder_num));
		// Emptied text makes the total ¥0.00, while the X count label reads X1 rather than the
		// typed quantity.
		num.setText("");
		assertEquals("¥0.00", text(R.id.tv_shoppingorder_total_price));
		assertEquals("X1", text(R.id.tv_shoppingorder_goodsnum));
	}

	@Test
	public void aSecondVisitStartsFromOneAgain() {
		// Two adds here would make 3; the new instance reaching only 2 after one add shows the
		// quantity restarts at 1, giving 3399.60.
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		order.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		order.finish();
		ShoppingOrderActivity again = Robolectric.buildActivity(ShoppingOrderActivity.class).setup().get();
		again.findViewById(R.id.iv_shoppingorder_addnum).performClick();
		assertEquals("2", ((TextView) again.findViewById(R.id.ed_shoppingorder_num)).getText().toString());
		assertEquals("¥3399.60", ((TextView) again.findViewById(R.id.tv_shoppingorder_total_price)).getText().toString());
	}
}
