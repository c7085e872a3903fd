/*
 * Robolectric tests of the fosterage tab: the nearby list paged five at a time, switching between
 * family and shop fosterers, keyword search, relocating, and which list "more" continues after
 * refreshes, type choices and searches are interleaved. store() stores six families north of the
 * user's location in reverse order and one shop, so the nearest-first list (家庭1 to 家庭6) differs
 * from the stored order that search returns (家庭6 first). Replies arrive from other threads, so
 * every check after a tap or a call polls through a waitFor helper instead of asserting at once.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.loginAs;
import static com.dalvodor.activity.AppTestSupport.open;
import static com.dalvodor.activity.FosterageTestSupport.choose;
import static com.dalvodor.activity.FosterageTestSupport.fixAt;
import static com.dalvodor.activity.AppTestSupport.waitFor;
import static com.dalvodor.activity.FosterageTestSupport.row;
import static com.dalvodor.activity.FosterageTestSupport.rows;
import static com.dalvodor.activity.FosterageTestSupport.settle;
import static com.dalvodor.activity.FosterageTestSupport.text;
import static com.dalvodor.activity.FosterageTestSupport.waitForRows;
import static com.dalvodor.activity.FosterageTestSupport.waitForText;
import static com.dalvodor.activity.FosterageTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvodor.data.StaticData;
import com.dalvodor.fragment.FosterageFragment;
import com.dalvodor.view.XListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.StandInServer.User;

/** The fosterage tab, the first tab after the login. */
@RunWith(RobolectricTestRunner.class)
public class FosterageTabTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	/**
	 * Replaced in every store(), so fosterers added by one test never show in another.
	 */
	private StandInServer server;

	@Before
	public void store() {
		server = freshServer();
		server.addUser("13800000001", "小明", "secret1");
		fixAt(39.9, 116.4, "北京市", "北京市", "东城区", "东长安街");
		// six families, each about 111 m further north than the one before, stored farthest first
		for (int i = 6; i >= 1; i--) {
			User owner = server.addUser("1390000000" + i, "寄养" + i, "pw");
			server.foster.addFosterer(owner, 0, "家庭" + i, "我家有院子" + i, "有经验", "北京市", "北京市", "东城区",
					"街" + i, 116.4, 39.9 + 0.001 * i);
		}
		User shop = server.addUser("13900000009", "店主", "pw");
		// The only fosterer of type 1; it is the single row once the shops are chosen.
		server.foster.addFosterer(shop, 1, "宠物店", "专业寄养", "有空调", "北京市", "北京市", "西城区", "金融街",
				116.36, 39.91);
	}

	@Test
	public void listsNearbyFosterersPageByPageSwitchesTypeSearchesAndRelocates() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		final XListView list = (XListView) tabs.findViewById(R.id.listview_foster);
		waitForText(tabs.findViewById(android.R.id.content), R.id.tv_fosterage_address_now, "北京市北京市东城区东长安街");
		// The tab's fragment is taken so that onRefresh and onLoadMore can be called directly in
		// place of the list's pull gestures.
		FosterageFragment tab = (FosterageFragment) tabs.getFragmentManager().findFragmentById(R.id.container);

		// nearest first from the fix, five a page; a refresh while the first page loads would
		// add both replies to the list, so it waits for that page
		waitForRows(list, 5);
		// The refresh comes only after the first page is listed; the wait above is what keeps both
		// replies from landing in the list together.
		tab.onRefresh();
		waitForRows(list, 5);
		assertEquals("家庭1", text(row(list, 0), R.id.tv_fosterage_name));
		// "111米" is 家庭1's distance, 0.001° of latitude north of the user.
		assertEquals("北京市北京市东城区街1   111米", text(row(list, 0), R.id.tv_fosterage_address));
		assertEquals("家庭5", text(row(list, 4), R.id.tv_fosterage_name));
		// The second page holds just the sixth family, so the list grows from 5 to 6 rows.
		tab.onLoadMore();
		waitForRows(list, 6);
		assertEquals("家庭6", text(row(list, 5), R.id.tv_fosterage_name));

		// the shops
		tabs.findViewById(R.id.title_ly_fosterage).performClick();
		// Index 1 of the type dialog is the shops; the list drops to the shop alone and the title
		// changes with it.
		choose(1);
		waitForRows(list, 1);
		assertEquals("宠物店寄养", text(tabs.findViewById(android.R.id.content), R.id.title_tv_fosterage));
		assertEquals("宠物店", text(row(list, 0), R.id.tv_fosterage_name));

		// search by keyword
		EditText key = (EditText) tabs.findViewById(R.id.ed_fosterage_address_search);
		// Searching with an empty field gives a toast and sends no search.
		tabs.findViewById(R.id.iv_search).performClick();
		waitForToast("请输入搜索内容的关键字");
		key.setText("院子3");
		tabs.findViewById(R.id.iv_search).performClick();
		// The shop list already has one row, so a row count alone would pass before the search
		// reply; the name is checked as well.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 1 && "家庭3".equals(text(row(list, 0), R.id.tv_fosterage_name));
			}
		});
		// A keyword matching nothing gives a toast.
		key.setText("没有的");
		tabs.findViewById(R.id.iv_search).performClick();
		waitForToast("没有找到搜索结果");

		// relocate
		fixAt(31.23, 121.47, "上海市", "上海市", "黄浦区", "南京东路");
		tabs.findViewById(R.id.ly_fosterage_001).performClick();
		waitForText(tabs.findViewById(android.R.id.content), R.id.tv_fosterage_address_now, "上海市上海市黄浦区南京东路");
	}

	@Test
	public void aFailedFixOfThePublishScreenKeepsTheLastLocation() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		waitForText(tabs.findViewById(android.R.id.content), R.id.tv_fosterage_address_now, "北京市北京市东城区东长安街");
		// With the property cleared, the next location request fails.
		System.clearProperty("baidu.location.fix");
		ReleaseContentActivity release = open(new Intent(tabs, ReleaseContentActivity.class).putExtra("message_type", "0"));
		waitForText(release.findViewById(android.R.id.content), R.id.tv_releaase_address, "定位失败");
		// After the failed request StaticData still holds the city and latitude from the
		// successful one at login.
		assertEquals("北京市", StaticData.city);
		assertEquals(39.9, StaticData.latitude, 0.0001);
	}

	@Test
	public void moreRowsContinueTheListShownAfterARefreshATypeChoiceOrAReturn() throws Exception {
		MainActivity tabs = loginAs("13800000001", "secret1");
		final XListView list = (XListView) tabs.findViewById(R.id.listview_foster);
		FosterageFragment tab = (FosterageFragment) tabs.getFragmentManager().findFragmentById(R.id.container);
		waitForText(tabs.findViewById(android.R.id.content), R.id.tv_fosterage_address_now, "北京市北京市东城区东长安街");
		// a refresh, and the shops chosen while it loads: the shops alone
		tab.onRefresh();
		tabs.findViewById(R.id.title_ly_fosterage).performClick();
		choose(1);
		waitForRows(list, 1);
		// settle() lets the refresh's late reply arrive and run, so the row count below would
		// include it if it had been added.
		settle();
		assertEquals(1, rows(list));

		// the tab left and shown again, then more: no more shops
		tab.onPause();
		tab.onResume();
		tab.onLoadMore();
		// With one row, row(list, 1) is the footer; the wait ends when its content is hidden,
		// meaning "more" finished, or when the row count changed, which the assert then reports.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) != 1 || row(list, 1).findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE;
			}
		});
		assertEquals(1, rows(list));

		// a search, then the families chosen, then more: their next page
		search(tabs, list);
		tabs.findViewById(R.id.title_ly_fosterage).performClick();
		choose(0);
		firstOfFive(list, "家庭1");
		tab.onLoadMore();
		waitForRows(list, 6);
		assertEquals("家庭6", text(row(list, 5), R.id.tv_fosterage_name));

		// a search, then a refresh, then more: the nearby list's next page
		search(tabs, list);
		tab.onRefresh();
		firstOfFive(list, "家庭1");
		tab.onLoadMore();
		waitForRows(list, 6);
		assertEquals("家庭6", text(row(list, 5), R.id.tv_fosterage_name));
	}

	/** Searches the six families' "院子": five a page, in the order stored. */
	private void search(MainActivity tabs, XListView list) throws Exception {
		((EditText) tabs.findViewById(R.id.ed_fosterage_address_search)).setText("院子");
		// Search results come in stored order, so 家庭6 heads the first page of five.
		tabs.findViewById(R.id.iv_search).performClick();
		firstOfFive(list, "家庭6");
	}

	/**
	 * Waits until exactly five rows are listed and the first carries the given name; both are
	 * needed because the list before the change may also have five rows.
	 */
	private void firstOfFive(final XListView list, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 5 && name.equals(text(row(list, 0), R.id.tv_fosterage_name));
			}
		});
	}
}
