/*
 * Drives the goods search screen through its box and list: typed text turns the list into tips, an
 * empty box turns it into the saved search history, and the clear row empties that history. Each
 * test builds a fresh activity in open(), and the helpers read rows back through the list's
 * adapter rather than through laid-out children. History is read back through StaticData and
 * through a second instance, so it outlives the activity that wrote it.
 */
package com.dalvodor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodor.data.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The goods search box (nothing in the app starts it: started directly). */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodsActivityTest {

	private SearchGoodsActivity search;
	private EditText box;
	private ListView list;

	@Before
	public void open() {
		search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
		box = (EditText) search.findViewById(R.id.ed_searchgoods);
		list = (ListView) search.findViewById(R.id.list_searchgoods);
	}

	/** The row at i as the list's adapter builds it for the screen. */
	static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getAdapter().getView(i, null, list);
	}

	private String name(int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_searchitem_name)).getText().toString();
	}

	private boolean clearShown() {
		return search.findViewById(R.id.ly_delect_history).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tipsFollowTheTextSearchesAreKeptATipFillsTheBoxAndTheHistoryClears() throws Exception {
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(false, clearShown());

		// Typed text fills the list with tips, seven for "2", and the clear row stays hidden
		// because it belongs only to the history view.
		box.setText("2");
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("华为2", name(0));
		assertEquals(false, clearShown());
		View arrow = list.getChildAt(0).findViewById(R.id.iv_searchitem_up);
		// the tip row keeps its 44dp, the arrow's room within its padding
		assertTrue(arrow.getHeight() >= 44 * search.getResources().getDisplayMetrics().density);
		// Each search click stores the box's current text; the first tip changes with the typed
		// text.
		search.findViewById(R.id.iv_searchgoods_search).performClick();
		box.setText("猫粮");
		assertEquals("华为1", name(0));
		search.findViewById(R.id.iv_searchgoods_search).performClick();

		// Emptied, the box shows the history in the order searched, "2" before the later text,
		// with the clear row now visible.
		box.setText("");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", name(0));
		assertEquals("猫粮", name(1));
		assertEquals(true, clearShown());

		// The arrow on a history row copies that entry back into the box.
		row(list, 1).findViewById(R.id.iv_searchitem_up).performClick();
		assertEquals("猫粮", box.getText().toString());

		box.setText("");
		// Clearing also writes an empty string to the stored "search_history", and emptying the
		// box afterwards shows nothing.
		search.findViewById(R.id.ly_delect_history).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(false, clearShown());
		assertEquals("", StaticData.getSPData(search, "search_history"));
		box.setText("");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyBoxIsNotKeptAndTheHistoryOutlivesTheScreen() {
		// A click with the empty box adds nothing, so the reopened screen finds exactly one entry,
		// "3"; back finishes the screen, and the new instance still reads the kept history.
		search.findViewById(R.id.iv_searchgoods_search).performClick();
		box.setText("3");
		search.findViewById(R.id.iv_searchgoods_search).performClick();
		search.findViewById(R.id.iv_searchgoods_back).performClick();
		assertEquals(true, search.isFinishing());

		SearchGoodsActivity again = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
		ListView l = (ListView) again.findViewById(R.id.list_searchgoods);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("3", ((TextView) row(l, 0).findViewById(R.id.tv_searchitem_name)).getText().toString());
	}
}
