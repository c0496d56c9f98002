package com.zaldatra.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zaldatra.backend.Backend;
import com.zaldatra.manage.activity.LoginActivity;
import com.zaldatra.manage.activity.MainActivity;
import com.zaldatra.manage.util.MyHttpClient;
import com.zaldatra.manage.widget.MyTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as its user does, against the backend stand-in. */
public final class AppDriver {

	/**
	 * Static helpers only; never instantiated.
	 */
	private AppDriver() {
	}

	/** The backend stand-in, started once and reset to its seed data. */
	public static Backend backend() {
		// Each test calls this in its setup, so every test starts from the same seed data.
		return Backend.start();
	}

	/**
	 * The application under test, cast to the app's own class to reach its settings and session.
	 */
	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (where the app's network replies arrive) until the condition holds. */
	public static void until(String what, Callable<Boolean> condition) {
		// Fifteen seconds of wall-clock time, because replies come from real threads and real
		// sockets, not from the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs every task posted so far, so a reply posted by a network thread reaches its
				// listener before the condition is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				// Gives the network threads time to post their replies; idling the looper alone
				// cannot make them arrive.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Wraps what the condition or the sleep throws; the timeout's own AssertionError is an
			// Error, so it is not caught here and passes through unchanged.
			throw new AssertionError(e);
		}
	}

	/** Lets pass the moment that the device's location service takes to get a fix. */
	public static void fix() {
		// Advances the looper's clock by one second and runs whatever falls due, so delayed tasks
		// run without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until the app shows a toast, and gives its text. */
	public static String toast() {
		until("a toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String text = ShadowToast.getTextOfLatestToast();
		// Clears the toast so that the next call waits for a new one and does not return this one
		// again.
		ShadowToast.reset();
		return text;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another one, and gives the intent it started it with. */
	public static Intent started(final Activity from) {
		until("an activity to start from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Takes the intent off the queue, so a later call waits for the next activity to be
		// started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the main looper until the activity starts another one of the type given, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Once the screen started for a result finishes, hands its result to the one that started it. */
	public static void result(Activity to, final Activity from) {
		until(from.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return from.isFinishing();
			}
		});
		// The request intent is the finished screen's own intent; Robolectric matches it against
		// the one it was started with to find the request code.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Runs what onActivityResult posts, such as a reload of the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens an entry of the More tab; gives the screen it starts. */
	public static <T extends Activity> T more(MainActivity main, int entry, Class<T> type) {
		// The fourth bottom item is the More tab.
		click(main, R.id.bottom_menu_item_4);
		click(main, entry);
		return next(main, type);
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
		// Seed login: business 100001, user admin.
		return chooseStore(login("100001", "admin", "123456"), store);
	}

	/** Chooses the store named in the dialog the main screen asks with, and waits for its title. */
	public static MainActivity chooseStore(MainActivity main, String store) {
		// The store dialog opens once the login reply has arrived, so dialog() waits for it to
		// show.
		pick(dialog(), store);
		final TextView title = (TextView) main.findViewById(R.id.main_title);
		// The title stays empty until the chosen store's data comes back.
		until("the store to be chosen", new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().length() > 0;
			}
		});
		return main;
	}

	/** The same clerk logs in on another device, which ends the app's session. */
	public static void loginElsewhere(String bizId, String user, String password) throws Exception {
		// A separate connection with no cookies: the backend opens a new session for this clerk,
		// and the app's session ends.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Backend.PORT + "/manager/login").openConnection();
		// Writing a body makes the request a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(("bizId=" + bizId + "&username=" + user + "&password=" + password).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** Clicks the view and runs the main looper. */
	public static void click(Activity a, int id) {
		// The idle runs what the click posted, but not network replies; callers that need those
		// wait with until.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the tab of the screen's tab bar (R.id.main_tab) at the index given. */
	public static void tab(Activity a, int index) {
		((MyTab) a.findViewById(R.id.main_tab)).getView(index).performClick();
	}

	/** Clicks the dialog's confirm button. */
	public static void confirm(Dialog d) {
		// Does not run the looper; callers that need the click's effects wait for them.
		d.findViewById(R.id.dialog_sure).performClick();
	}

	/** Clicks the row of the list, handing its listener the adapter's row view (whether or not it is scrolled into sight). */
	public static void clickRow(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, so the listener gets a real view
		// even when the row is off screen. The position doubles as the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the view of the id given is there and shows the text given. */
	public static void waitFor(Activity a, int id, String text) {
		waitFor(a.getWindow().getDecorView(), id, text);
	}

	public static void waitFor(final View root, final int id, final String text) {
		until(text, new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) root.findViewById(id);
				return v != null && v.getText().toString().equals(text);
			}
		});
	}

	/** Calls a method of the screen's "jsObj" as the page's script does, and runs the main looper. */
	public static void js(WebView web, String name, Object... args) {
		// The page's script reaches the app through the interface the screen added under the name
		// "jsObj".
		Object jsObj = shadowOf(web).getJavascriptInterface("jsObj");
		for (Method m : jsObj.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				// The interface's class may not be public, and then invoke would throw without
				// this.
				m.setAccessible(true);
				try {
					m.invoke(jsObj, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The first method matching by name and by number of arguments is called; argument types
		// are not checked.
		throw new AssertionError("no js method " + name);
	}

	/** A page or call of the backend as the app's web view gets it, with the app's session; posts the form unless it is null. */
	public static String fetch(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Sends the app's cookies, so the backend sees the app's logged-in session.
		c.setRequestProperty("Cookie", MyHttpClient.getHttpCookies());
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Reading the body also sends the request; a status of 400 or above makes getInputStream
		// throw.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Delivers a message (a JSON content, a title or null) as the push service does. */
	public static void push(String title, String content) {
		// setPackage limits the broadcast to the app's own receivers.
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName())
				.putExtra("title", title).putExtra("content", content).putExtra("custom_content", ""));
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(2); // the app numbers some notifications by the time of arrival
		} catch (InterruptedException e) {
		}
	}

	/** Registers the media-store stand-in, before the app starts the camera or the gallery. */
	public static void mediaStore() {
		// Without it, the gallery result's content URI resolves to no provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The camera takes a picture into the file the screen's intent names and hands RESULT_OK back; gives that intent. */
	public static Intent camera(Activity a) throws IOException {
		Intent camera = started(a);
		// The screen named the file in EXTRA_OUTPUT; a real JPEG is written there so the screen
		// can decode it.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// A real camera returns no data intent when it writes to EXTRA_OUTPUT, so null is passed
		// here too.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}

	/** The user picks a picture in the gallery the screen opened: an image row of the media store, whose DATA is a file. */
	public static void gallery(Activity a) throws IOException {
		Intent pick = started(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = File.createTempFile("picked", ".jpg");
		picture(image);
		// The provider's query answers with this path as the DATA column.
		MediaProvider.picked = image.getPath();
		// The row id in the URI is not used; the provider answers any query with the path above.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** The user picks a picture in the gallery that the media store no longer holds: its query finds no row. */
	public static void galleryGone(Activity a) {
		Intent pick = started(a);
		// Null makes the provider's query return no row, as for an image that was deleted.
		MediaProvider.picked = null;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
	}

	/** Once the picture picked shows, the user deletes it (the button given, then the dialog's confirm) while its upload runs; then its reply comes. */
	public static void deleteWhileUploading(Activity a, int delete) throws InterruptedException {
		// Runs tasks one at a time so the looper stops as soon as the thumbnail exists, while the
		// upload is still in flight; idle() could also run the upload's reply.
		while (a.findViewById(R.id.image_thumb) == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		a.findViewById(delete).performClick();
		confirm(ShadowDialog.getLatestDialog());
		long end = System.currentTimeMillis() + 15000;
		// Waits up to fifteen seconds for the upload's reply to be posted, which shows as the
		// looper no longer being idle.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// Delivers that reply after the delete, which is the order under test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void picture(File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40×30 JPEG at quality 90: small, but a real image that decodes.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The running threads of image request queues (each queue starts a cache thread and four network threads). */
	public static int requestThreads() {
		int n = 0;
		// Only Volley's dispatcher threads are counted, so a rise after reopening a screen means
		// it started another request queue.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof CacheDispatcher || t instanceof NetworkDispatcher)
				n++;
		return n;
	}

	/** The dialog shown last, once it is showing. */
	public static Dialog dialog() {
		// The latest dialog may be one already dismissed; it is returned only once it shows.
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
		// Depth-first, first match wins. An AdapterView is matched on each item's toString, and
		// its children are not searched. A TextView, which includes buttons, must be shown. The
		// item click hands the list itself as the view.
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
