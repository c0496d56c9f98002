package com.zaldatra.manage.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaldatra.backend.Backend;
import com.zaldatra.manage.R;
import com.zaldatra.manage.activity.LoginActivity;
import com.zaldatra.manage.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, against the backend stand-in started with its seed
 * data: opens the launcher screen, logs in with the business id, user and password given
 * (choosing the store named, or the first, when there are several) and prints what the main
 * screen shows.
 *
 * Usage: StartApp BUSINESS_ID USER PASSWORD [STORE]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// the app runs in Robolectric's own class loader: the arguments go across as a property
		System.setProperty("start.args", String.join("\n", args));
		Backend.start();
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure f : result.getFailures())
			System.out.println(f.getMessage());
		// The exit code is 0 only when the run passed, and 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		// Undoes the join in main: 0 is the business id, 1 the user, 2 the password, 3 the
		// optional store.
		String[] args = System.getProperty("start.args").split("\n");
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((TextView) login.findViewById(R.id.userid)).setText(args[0]);
		((TextView) login.findViewById(R.id.username)).setText(args[1]);
		((TextView) login.findViewById(R.id.password)).setText(args[2]);
		login.findViewById(R.id.login).performClick();
		Intent next = null;
		// Polls up to 500 times at roughly 20 ms each, about 10 seconds, for the login to start
		// the next screen.
		for (int i = 0; i < 500 && next == null; i++) {
			loop();
			next = shadowOf(login).getNextStartedActivity();
		}
		if (next == null) {
			// One more turn of the looper so any error text is on the screen before it is dumped.
			loop();
			throw new AssertionError("not logged in: " + shown(login.getWindow().getDecorView()));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		loop();
		// A dialog shows only when the user has several stores to choose from; otherwise this step
		// is skipped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			AdapterView<?> stores = find(dialog.getWindow().getDecorView());
			if (stores == null)
				throw new AssertionError(shown(dialog.getWindow().getDecorView()));
			int choice = 0;
			for (int i = 0; i < stores.getCount(); i++) {
				// The last store whose name contains the text given wins; with no match, or no
				// fourth argument, the first store is chosen.
				if (args.length > 3 && String.valueOf(stores.getItemAtPosition(i)).contains(args[3]))
					choice = i;
			}
			stores.performItemClick(stores, choice, choice);
		}
		// About a second of looper time for the main screen to load its data before its texts are
		// printed.
		for (int i = 0; i < 50; i++)
			loop();
		System.out.println(shown(main.getWindow().getDecorView()));
	}

	private static void loop() throws InterruptedException {
		// Advances the looper's clock and also sleeps in real time, so request threads can post
		// their replies in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	private static AdapterView<?> find(View v) {
		if (v instanceof AdapterView)
			return (AdapterView<?>) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = find(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The texts the screen shows, in layout order, one line per view on the screen. */
	private static String shown(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden or off-screen view adds nothing, and neither do any of its children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
