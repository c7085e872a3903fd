/*
 * Hosts three tab fragments in R.id.container; each is created by newTab the first time its tab is
 * picked and afterwards only hidden or shown, so a tab keeps its state across switches. Starting
 * the activity selects the fosterage tab and starts GetMessageService. Every exit goes through
 * finish, which always returns RESULT_OK with the current rs: leave sets rs first, while a plain
 * back keeps the default -2.
 */
package com.dalvodor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.dalvodor.data.StaticData;
import com.dalvodor.fragment.BaseFragment;
import com.dalvodor.fragment.ChosenFragment;
import com.dalvodor.fragment.FosterageFragment;
import com.dalvodor.fragment.PersonalFragment;
import com.dalvodor.service.GetMessageService;
import com.dalvodor.view.MyTabWidget;

/**
 * The tab host that LoginActivity starts after a login: the bottom MyTabWidget switches between
 * the fosterage, forum and personal tabs. On leaving it hands LoginActivity the "rs" result:
 * -2 ends the app (back), any other value leaves the login form showing.
 */
public class MainActivity extends Activity implements MyTabWidget.OnTabSelectedListener {

	/**
	 * Indexed by the StaticData tab indexes; a null slot means that tab has not been created yet.
	 */
	private final BaseFragment[] fragments = new BaseFragment[3];
	private MyTabWidget tabWidget;
	private int rs = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		tabWidget.setOnTabSelectedListener(this);
		onTabSelected(StaticData.FOSTERAGE_FRAGMENT_INDEX);
		// a user is logged in: poll the pushes for the notifications
		startService(new Intent(this, GetMessageService.class));
	}

	@Override
	public void onTabSelected(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Every created tab is hidden first so only the selected one is visible after the commit.
		for (Fragment f : fragments) {
			if (f != null) {
				ft.hide(f);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			// When newTab returns null the slot stays null, nothing is added and the next
			// selection of that tab tries again.
			if (fragments[index] != null) {
				ft.add(R.id.container, fragments[index]);
			}
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		tabWidget.setTabsDisplay(this, index);
	}

	/** The fragment of a tab, or null while that tab's screen is not in the build. */
	private BaseFragment newTab(int index) {
		switch (index) {
		case StaticData.FOSTERAGE_FRAGMENT_INDEX:
			return FosterageFragment.newInstance();
		case StaticData.FORUM_FRAGMENT_INDEX:
			return ChosenFragment.newInstance();
		case StaticData.PERSONAL_FRAGMENT_INDEX:
			return PersonalFragment.newInstance();
		default:
			return null;
		}
	}

	/** Leaves the tabs for the login form with the given "rs" value. */
	public void leave(int rs) {
		this.rs = rs;
		finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Written in finish rather than in leave so that the back key also reports a value to
		// LoginActivity.
		intent.putExtra("rs", rs);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
