package lt.talrevio.orai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView web;

	/** Launches MainActivity as the launcher does, with the given extras (or none). */
	void launch(Intent extras) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("lt.talrevio.orai");
		if (extras != null) {
			intent.putExtras(extras);
		}
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		web = activity.getWebView();
	}

	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void startLoadsThePortalWithTheBridgeAndTheFooter() {
		launch(null);
		assertEquals("http://orai.newsportal.example", loaded());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getJavascriptInterface("HTMLOUT"));
		for (int id : new int[] {R.id.btn_back, R.id.btn_forward, R.id.btn_reload, R.id.btn_history,
				R.id.btn_tv, R.id.btn_message, R.id.btn_share, R.id.btn_open_browser}) {
			assertTrue(activity.findViewById(id).hasOnClickListeners());
		}
		assertFalse(ShadowLog.getLogsForTag("PushService").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("ParseInstallation").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.startsWith("activityStart"));
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(1).msg.startsWith("activityStop"));
	}
}
