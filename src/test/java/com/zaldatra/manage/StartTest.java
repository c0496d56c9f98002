/*
 * Drives the app's start against the backend that AppDriver supplies. Each test logs in or opens
 * LoginActivity and clicks views. It then waits with until or waitFor for the main looper to
 * deliver the screen's asynchronous replies before asserting on views, toasts and the intents
 * Robolectric records as started. setUp fetches the backend handle for each test, so a test can
 * reset it or read its data directly.
 */
package com.zaldatra.manage;

import static com.zaldatra.manage.AppDriver.backend;
import static com.zaldatra.manage.AppDriver.dialog;
import static com.zaldatra.manage.AppDriver.login;
import static com.zaldatra.manage.AppDriver.loginToStore;
import static com.zaldatra.manage.AppDriver.next;
import static com.zaldatra.manage.AppDriver.start;
import static com.zaldatra.manage.AppDriver.text;
import static com.zaldatra.manage.AppDriver.toast;
import static com.zaldatra.manage.AppDriver.type;
import static com.zaldatra.manage.AppDriver.until;
import static com.zaldatra.manage.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.LoginActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.service.AppService;
import com.zaldatra.manage.widget.MyTab;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: logging in, choosing the store, staying signed in, the main screen's counts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Backend handle; the session test resets it to drop the app's login.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
	}

	@Test
	public void logInChooseTheStoreAndSeeTheOrderCounts() {
		MainActivity main = loginToStore("东门店");
		assertEquals("老街小馆·东门店", text(main, R.id.main_title));
		final MyTab tabs = (MyTab) main.findViewById(R.id.main_tab);
		// The tab badges fill in after an asynchronous reply, so the first badge's text is polled
		// until it is non-empty before all three counts are checked.
		until("the order counts", new Callable<Boolean>() {
			public Boolean call() {
				return text((FrameLayout) tabs.getView(0), R.id.text).length() > 0;
			}
		});
		assertEquals("1", text((FrameLayout) tabs.getView(0), R.id.text));
		assertEquals("1", text((FrameLayout) tabs.getView(1), R.id.text));
		assertEquals("1", text((FrameLayout) tabs.getView(2), R.id.text));

		// Opening the login screen again shows the id and user name kept from the login above.
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals("100001", text(again, R.id.userid));
		assertEquals("admin", text(again, R.id.username));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.userid, "100001");
		type(login, R.id.username, "admin");
		// The password is still empty, so the screen refuses with the empty-input message.
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.msg_input_empty), toast());
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名或密码错误", toast());
		// No activity was started: a refused login stays on this screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void tryUseLogsInToTheDemoAccount() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.login_link_testUse).performClick();
		waitFor(next(login, MainActivity.class), R.id.main_title, "体验餐厅");
	}

	@Test
	public void aBusinessWithoutStoresIsOfferedToAddOne() {
		// Business 100002 has no stores, so the main screen opens the add-store prompt right after
		// login.
		MainActivity main = login("100002", "admin", "888888");
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.dialog_content_text)
				.equals(main.getString(R.string.add_store_tip)));
	}

	@Test
	public void anExpiredSessionLogsInAgainAndATakenOneLeadsToTheLogin() throws Exception {
		final MainActivity main = loginToStore("东门店");
		// Robolectric does not create the services an activity starts; building the one
		// MainActivity requested lets AppService take part in the rest of the test.
		Robolectric.buildService(AppService.class, shadowOf(main).getNextStartedService()).create();
		final AppContext ac = AppDriver.app();

		// With the backend reset, the product list can fill in only after the app logs in again.
		backend.reset();
		main.findViewById(R.id.bottom_menu_item_2).performClick();
		final ListView products = (ListView) main.findViewById(R.id.product_list);
		until("the products, after logging in again", new Callable<Boolean>() {
			public Boolean call() {
				return products.getCount() > 0;
			}
		});

		// A second login to the same account takes the session, so the app's next request is
		// refused, and answering the dialog with 确定 leads to the login screen.
		AppDriver.loginElsewhere("100001", "admin", "123456");
		main.findViewById(R.id.bottom_menu_item_5).performClick();
		AppDriver.pick(dialog(), "确定");
		until("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				// The login screen is started from the application context, so the shadow of that
				// context, not of the activity, records it.
				Intent next = shadowOf(ac).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
			}
		});
	}
}
