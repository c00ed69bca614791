/*
 * Shared harness for the tests. startServer resets app statics and the database helper singleton,
 * then starts a new ShopServer on a free port. startService writes that port into the app's XMPP
 * preferences before it creates NotificationService, and memberHome chains both calls with stored
 * credentials into a logged-in home screen. Every wait goes through waitFor, which idles the main
 * looper and polls a condition for up to 15 seconds. The view helpers walk only visible view
 * trees, depth-first.
 */
package com.minelin.qhsm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.db.DatabaseHelper;
import com.minelin.qhsm.service.MasterDBService;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/**
 * Does the host's part for the start and the tests: the shop server replacement on a loopback
 * port, the app's server setting pointed at it, NotificationService created as Android would, and
 * activities launched and followed.
 */
public class AppHost {

	/**
	 * Both fields are static so every test class reaches the current server; port is valid only
	 * after startServer.
	 */
	public static ShopServer server;
	public static int port;

	/**
	 * A fresh server (fresh shop state) on a free loopback port. Also starts this test's app as a
	 * new process would: the app's statics at their first values, and its own database (the helper
	 * singleton would keep the first test's one for the whole JVM).
	 */
	public static ShopServer startServer() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		MyApplication.notLogin = false;
		MyApplication.HOME_LEFT_FLAG = 0;
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setField(app, "masterDBService", new MasterDBService(app));
		// The previous server is stopped before a new one starts, so only one runs at a time.
		if (server != null) {
			server.stop();
		}
		server = new ShopServer();
		port = server.start();
		return server;
	}

	/** Points the app at the server and starts NotificationService; waits for the XMPP login. */
	public static ServiceController<NotificationService> startService() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Host and port are stored before the service is built, so its connection goes to the
		// local server.
		MSharePrefsUtils.storePrefs(XMPPManager.PREFS_XMPP_HOST, "127.0.0.1", app);
		MSharePrefsUtils.storePrefs(XMPPManager.PREFS_XMPP_PORT, port, app);
		ServiceController<NotificationService> service = Robolectric
				.buildService(NotificationService.class, NotificationService.getIntent()).create()
				.startCommand(0, 1);
		// Returns only once the connection is authenticated and has a user name; otherwise the
		// call fails with an AssertionError after 15 seconds.
		waitFor("XMPP login", () -> NotificationService.getmXMPPManager().isAuthenticated()
				&& NotificationService.getmXMPPManager().getUsername() != null);
		return service;
	}

	/** Stores a member as the app does after a login with auto-login: the start logs it in. */
	public static void storeMember(String username, String password) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the credentials are in place before the next step starts
		// the app.
		app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit().putString("userName", username)
				.putString("passWord", password).commit();
		MSharePrefsUtils.storePrefs("prefs_is_auto_login", true, app);
	}

	/** The home screen with the stored member logged in at start (server, service and all). */
	public static MainSlidingActivity memberHome(String username, String password) {
		startServer();
		storeMember(username, password);
		startService();
		MainSlidingActivity home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		waitFor("member login", () -> MyApplication.getInstance().isLoginSuccess());
		return home;
	}

	public static void expectToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds (replies come on Smack's thread). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Sets a 15-second deadline. The looper is idled before each check so that callbacks
		// posted from other threads run, and a 20 ms sleep between rounds lets those threads
		// progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/** Lets time pass on the main looper (delayed messages) and in the other threads. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Unlike waitFor, this also advances the looper clock by 100 ms a round so that
			// delayed messages fire. For example, settle(200) runs about four 50 ms rounds and
			// moves looper time about 400 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(50);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for the activity to start another one and launches it as Android would. */
	public static Activity next(Activity from) {
		// The wait only peeks, so the intent is consumed by getNextStartedActivity only after it
		// has appeared.
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		return launch(shadowOf(from).getNextStartedActivity());
	}

	public static Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent
					.getComponent().getClassName());
			// Passes the original intent so the activity sees its extras; setup drives the
			// activity up to resumed.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible texts of a view tree, in drawing order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view is skipped along with its whole subtree, and texts are
		// trimmed, with blank ones left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first visible view showing exactly this text. */
	public static View viewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole untrimmed text exactly, unlike texts(); the first hit in depth-first
		// order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static View viewWithText(Activity activity, String text) {
		return viewWithText(activity.getWindow().getDecorView(), text);
	}

	/** The dialog on top, if one is showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog has been dismissed, even if an older one is still
		// showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}
