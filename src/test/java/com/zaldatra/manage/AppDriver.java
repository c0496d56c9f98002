package com.zaldatra.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.LoginActivity;
import com.zaldatra.manage.activity.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as its user does, against the backend stand-in. */
public final class AppDriver {

	private AppDriver() {
	}

	/** The backend stand-in, started once and reset to its seed data. */
	public static Backend backend() {
		return Backend.start();
	}

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (where the app's network replies arrive) until the condition holds. */
	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the app shows a toast, and gives its text. */
	public static String toast() {
		until("a toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another one of the type given, and starts it. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) {
		until("an activity to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Logs in on the launcher screen as a user does; gives the main screen it opens. */
	public static MainActivity login(String bizId, String user, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.userid, bizId);
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		return next(login, MainActivity.class);
	}

	/** Logs in to the seed business with two stores and chooses the one named. */
	public static MainActivity loginToStore(String store) {
		MainActivity main = login("100001", "admin", "123456");
		pick(dialog(), store);
		final TextView title = (TextView) main.findViewById(R.id.main_title);
		until("the store to be chosen", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		return main;
	}

	/** The same clerk logs in on another device, which ends the app's session. */
	public static void loginElsewhere(String bizId, String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + "/manager/login").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("bizId=" + bizId + "&username=" + user + "&password=" + password).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The dialog shown last, once it is showing. */
	public static Dialog dialog() {
		until("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the list item, or else the view, whose text contains the text given. */
	public static void pick(Dialog dialog, String text) {
		pick(dialog.getWindow().getDecorView(), text);
	}

	public static void pick(View root, String text) {
		assertNotNull("nothing shows " + text, pickIn(root, text));
	}

	private static View pickIn(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getCount(); i++) {
				if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
					list.performItemClick(list, i, i);
					return list;
				}
			}
		} else if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
			v.performClick();
			return v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = pickIn(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
