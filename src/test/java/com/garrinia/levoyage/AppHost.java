package com.garrinia.levoyage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of a run, as a phone does it: the stand-in server pointed at by the app's one
 * setting, the activities the app starts created and stacked, finished ones destroyed with their
 * result handed back, and the main looper run while answers come in. A JUnit rule:
 * {@code @Rule public final AppHost host = new AppHost();} starts it before each test and stops it after.
 */
public class AppHost extends ExternalResource {

	/** The active member with orders (stubs/data), and her password. */
	public static final String MARIE = "marie.durand@example.com";
	public static final String PASSWORD = "Voyage2024";

	public StandInServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Intents the app started for other apps (store, browser, share, mail). */
	public final List<Intent> external = new ArrayList<>();
	/** Intents started with startActivityForResult, not yet opened. */
	private final java.util.Set<Intent> forResult = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	@Override
	protected void before() {
		server = StandInServer.start();
		// Static fields outlive a test in Robolectric's sandbox; a new process has no member cached.
		com.garrinia.levoyage.datasource.MemberDataSource.login(null);
		// The manifest's install-time permissions, granted as a device does (on the default device:
		// VPVApplication.getDeviceId() is the app's own phone/tablet id)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.content.Context.DEVICE_ID_DEFAULT,
				android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
		System.setProperty("levoyage.server", server.url());
	}

	@Override
	protected void after() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already gone
			}
		}
		server.stop();
		System.clearProperty("levoyage.server");
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) {
		Activity top = top();
		if (top != null && !top.isFinishing()) {
			last().pause().stop();
		}
		ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(activityClass(intent), intent);
		if (forResult.remove(intent)) {
			// started for a result: the screen knows its caller, as on a device
			shadowOf(c.get()).setCallingPackage(RuntimeEnvironment.getApplication().getPackageName());
		}
		stack.add(c);
		c.setup();
		return c.get();
	}

	public Activity top() {
		return stack.isEmpty() ? null : last().get();
	}

	private ActivityController<? extends Activity> last() {
		return stack.get(stack.size() - 1);
	}

	/** Runs the looper and follows the app's screens until nothing has moved for a second. */
	public Activity settle() {
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 50 && System.currentTimeMillis() < deadline) {
			quiet = step() ? 0 : quiet + 1;
		}
		return top();
	}

	/** Runs the looper and follows the app's screens until the condition holds (30 s at most). */
	public void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		step();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out; on screen: " + top() + " " + texts());
			}
			step();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> screen) {
		waitFor(() -> screen.isInstance(top()));
		return (T) top();
	}

	/** One turn: the looper idled, started screens created, finished ones removed. */
	private boolean step() {
		boolean moved = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			started.add(0, i);
		}
		for (ShadowActivity.IntentForResult r; top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
			if (r.requestCode >= 0) {
				forResult.add(r.intent);
			}
		}
		for (Intent intent : started) {
			moved = true;
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				external.add(intent);
			} else {
				open(intent);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				moved = true;
				close(i);
			}
		}
		if (!moved) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return moved;
	}

	private void open(Intent intent) {
		int flags = intent.getFlags();
		Class<? extends Activity> cls = activityClass(intent);
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : stack) {
				c.get().finish();
			}
		} else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
			int found = -1;
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
					found = i;
				}
			}
			boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (found >= 0 && (clearTop || found == stack.size() - 1)) {
				for (int i = found + 1; i < stack.size(); i++) {
					stack.get(i).get().finish();
				}
				if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					ActivityController<? extends Activity> c = stack.get(found);
					while (stack.size() > found + 1) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
					c.newIntent(intent);
					return;
				}
				stack.get(found).get().finish();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stack.remove(i).pause().stop().destroy();
			}
		}
		launch(intent);
	}

	private void close(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		Activity gone = c.get();
		boolean wasTop = index == stack.size();
		c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			Activity below = top();
			try {
				shadowOf(below).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
			} catch (RuntimeException notForResult) {
				// the screen below did not ask for a result
			}
			last().restart().start().resume().visible();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Clicks the view of the newest dialog (or else of the top screen) that has this id. */
	public void click(int id) {
		view(id).performClick();
		step();
	}

	/** Presses back: on the newest dialog if one is shown, else on the top screen. */
	public void back() {
		List<Dialog> shown = dialogs();
		if (shown.isEmpty()) {
			top().onBackPressed();
		} else {
			shown.get(shown.size() - 1).onBackPressed();
		}
		step();
	}

	/** The user leaves the app (top screen paused and stopped) for this long, then comes back to it. */
	public void leaveFor(java.time.Duration away) {
		last().pause().stop();
		org.robolectric.shadows.ShadowSystemClock.advanceBy(away);
		last().restart().start().resume().visible();
		step();
	}

	/** Types into the text field of the top screen (or of its newest dialog) that has this id. */
	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** The text of the view with this id. */
	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	/** The colour of this resource id, as the top screen resolves it. */
	public int color(int id) {
		return top().getResources().getColor(id);
	}

	/** Taps the link inside the text with this id, as a finger on its underlined words. */
	public void clickLink(int id) {
		TextView label = (TextView) view(id);
		Spanned text = (Spanned) label.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
	}

	/** Clicks the view with this id, sets the date picker it opens to this date and confirms; returns the picker. */
	public DatePickerDialog pickDate(int id, int year, int month, int day) {
		click(id);
		List<Dialog> shown = dialogs();
		DatePickerDialog picker = (DatePickerDialog) shown.get(shown.size() - 1);
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return picker;
	}

	/** The item with this id in the top screen's action bar (its Toolbar's menu), or null. */
	public MenuItem menuItem(int id) {
		step();
		Toolbar bar = find(top().getWindow().getDecorView(), Toolbar.class);
		return bar == null ? null : bar.getMenu().findItem(id);
	}

	/** Taps the visible action bar item with this id on the top screen. */
	public void clickMenu(int id) {
		MenuItem item = menuItem(id);
		if (item == null || !item.isVisible()) {
			throw new AssertionError("no visible menu item " + id + " on " + top());
		}
		top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		step();
	}

	/** The first view of this class in the tree, depth first. */
	public static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public View view(int id) {
		List<Dialog> dialogs = dialogs();
		View view = null;
		for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
			view = dialogs.get(i).findViewById(id);
		}
		if (view == null) {
			view = top().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + id + " on " + top());
		}
		return view;
	}

	/** A first launch, then sign-in from the welcome screen with email and password, up to Home. */
	public HomeActivity signIn(String email, String password) {
		openSignIn();
		submitSignIn(email, password);
		return waitFor(HomeActivity.class);
	}

	/** A first launch, then the welcome screen's sign-in button. */
	public void openSignIn() {
		launch(SplashActivity.class);
		waitFor(WelcomeActivity.class);
		click(R.id.welcome_authentication_btn);
		waitFor(AuthenticationActivity.class);
	}

	/** Fills the sign-in form on screen and validates it. */
	public void submitSignIn(String email, String password) {
		type(R.id.authentication_email_txt, email);
		type(R.id.authentication_password_txt, password);
		click(R.id.authentication_validate_btn);
	}

	/** The dialogs on screen, newest last. */
	public static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(d);
			}
		}
		return shown;
	}

	/** The texts on screen: the top screen's, then each dialog's. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		for (Dialog d : dialogs()) {
			collect(d.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	/** The non-empty texts of the visible views in this tree, depth first. */
	static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
