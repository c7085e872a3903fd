/*
 * Drives the first start of the app under Robolectric. Before each test a fresh server is set up,
 * LoginActivity is built, and the test checks that login launches WelcomeActivity; the welcome
 * screen is then opened from that captured intent. One test pages through the welcome pager,
 * follows the agreement link and confirms. It then hands the welcome result back to login and
 * checks that a second start skips the welcome pages. The other test checks that leaving the
 * welcome pages ends the app, by trapping System.exit.
 */
package com.dalvodor.activity;

import static com.dalvodor.activity.AppTestSupport.freshServer;
import static com.dalvodor.activity.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvodor.data.StaticData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

/** The first start: the welcome pages before the login form. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@After
	public void closeScreens() {
		AppTestSupport.closeScreens();
	}

	private LoginActivity login;
	private WelcomeActivity welcome;
	private Intent welcomeIntent;

	@Before
	public void startApp() throws Exception {
		freshServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The intent that login started during setup is kept, so that the welcome screen's result
		// can be handed back to login later through receiveResult.
		welcomeIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
		welcome = open(welcomeIntent);
	}

	@Test
	public void fourPagesWithDotsThenConfirmIsRemembered() throws Exception {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.viewGroup);
		pager.setCurrentItem(2);
		// Page 2 is the third page, so dot 2 must show the focused drawable while dot 0 stays
		// normal.
		assertEquals(R.drawable.dot_focused, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		welcome.findViewById(R.id.iv_agree).performClick();
		Intent web = shadowOf(welcome).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.vendor.example/protocol.html", web.getStringExtra("url"));
		open(web);

		welcome.findViewById(R.id.btn_ok).performClick();
		assertTrue(welcome.isFinishing());
		// Confirming must leave "4" under first_start, and the second start below then launches no
		// welcome screen.
		assertEquals("4", StaticData.getSPData(welcome, "first_start"));
		// Robolectric does not pass results between built activities by itself, so the welcome
		// screen's code and data are delivered to login by hand, with the intent captured in
		// startApp.
		shadowOf(login).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(),
				shadowOf(welcome).getResultIntent());
		assertEquals(View.GONE, login.findViewById(R.id.rl_start_page).getVisibility());

		// the next start goes straight to the login form
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backOnTheWelcomePagesEndsTheApp() {
		// back ends in finish(); Robolectric's onBackPressed skips the activity's own finish()
		welcome.finish();
		assertTrue(welcome.isFinishing());
		// Here finish() must put -2 under "rs"; 0 would mean that the extra is absent.
		assertEquals(-2, shadowOf(welcome).getResultIntent().getIntExtra("rs", 0));
		SecurityManager before = System.getSecurityManager();
		// Allows everything but turns System.exit into a SecurityException that carries the
		// status. This lets the test see the exit without ending the JVM, and finally restores the
		// previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(login).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(),
					shadowOf(welcome).getResultIntent());
			// Reached only if receiveResult returned without calling System.exit.
			fail("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Besides exiting, login must also be finishing.
		assertTrue(login.isFinishing());
	}
}
