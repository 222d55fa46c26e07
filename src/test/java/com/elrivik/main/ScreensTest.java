/*
 * Robolectric tests that drive four screens through their lifecycles and check what each one
 * shows, stores or starts. Time is moved forward by idling the simulated main looper for set
 * durations, so delays like the splash wait are measured on the looper clock and not on wall time.
 * The settings test writes values through a Settings object before the screen is built. It then
 * reads them back through the same object after the screen has changed them, so the screen and
 * that object must share one persistent store.
 */
package com.elrivik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrivik.settings.Settings;
import com.simply.file.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	// SplashActivity reads System.currentTimeMillis, which follows the looper clock only in an
	// instrumented class
	@Test
	@Config(instrumentedPackages = "com.elrivik.main.SplashActivity")
	public void splashOpensMainAfterOneSecondLessTheTimeBeforeAPause() {
		// setup() runs create, start and resume, so the splash delay starts counting here.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		ShadowActivity shadow = shadowOf(splash);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		assertTrue(shadow.getContentView() != null);
		// 400 ms pass while resumed, then the screen is paused and 5 s pass; nothing may start
		// during that pause, so the delay must stop while paused rather than keep running.
		looper.idleFor(Duration.ofMillis(400));
		controller.pause();
		looper.idleFor(Duration.ofSeconds(5));
		assertNull(shadow.getNextStartedActivity());
		controller.resume();
		// After resuming, 600 ms completes the one second (400 + 600 = 1000), and MainActivity
		// must have been started exactly by then.
		looper.idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The splash removes itself once it has handed over to MainActivity.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_version),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void settingsShowsStoresAndTakesTheChosenDirectory() {
		// Built on the application context before the screen exists, so the screen reads these two
		// values during setup.
		Settings stored = new Settings(RuntimeEnvironment.getApplication());
		stored.putString("SETTINGS_DEFAULTDIRECTORY", "/sdcard/Old");
		stored.putBoolean("SETTINGS_SHOWTHUMBNAILS", true);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView directory = (TextView) activity.findViewById(R.id.settings_directory_text);
		CheckBox thumbnails = (CheckBox) activity.findViewById(R.id.settings_set_thumbnails);
		assertEquals("/sdcard/Old", directory.getText().toString());
		assertTrue(thumbnails.isChecked());

		// The click turns the box from checked to unchecked, and the stored flag must follow at
		// once, with no save step.
		thumbnails.performClick();
		assertFalse(stored.getBoolean("SETTINGS_SHOWTHUMBNAILS"));

		activity.findViewById(R.id.settings_directory_selectdi).performClick();
		// Tapping the select button starts the chooser for a result; the reply carries the path in
		// the "selected_directory" extra.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra("selected_directory", "/sdcard/New"));
		// The reply must update both the shown text and the stored default directory.
		assertEquals("/sdcard/New", directory.getText().toString());
		assertEquals("/sdcard/New", stored.getString("SETTINGS_DEFAULTDIRECTORY"));
	}

	@Test
	public void helpShowsTheTextOfThePageShown() {
		HelpViewActivity help = Robolectric.buildActivity(HelpViewActivity.class).setup().get();
		// Runs the work the screen has posted, such as the toast and the pager's first layout.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) help.findViewById(R.id.view_pager);
		TextView hint = (TextView) help.findViewById(R.id.hint_text);
		// The pager holds 14 help pages; the hint text shows the text of the current page.
		assertEquals(14, pager.getAdapter().getCount());
		assertEquals("1. Local mode: connect both devices to the same Wi-Fi network.", hint.getText().toString());
		assertEquals(help.getString(R.string.help_text_hint), ShadowToast.getTextOfLatestToast());

		pager.beginFakeDrag();
		// Dragging left by 80% of the page width passes the halfway point, so the pager settles on
		// the next page, index 1.
		pager.fakeDragBy(-pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(hint.getText().toString().startsWith("2. Tap Connect and choose Local mode"));
	}
}
