package lt.talrevio.orai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import lt.talrevio.common.BrowsedArticle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView web;

	static final String ARTICLE = "http://m.newsportal.example/naujiena.asp?id=42";
	static final String ARTICLE_HTML = "<html><body><div class='news-page-headline'><h1>Lietus</h1>"
			+ "<h3>2026-12-12</h3></div><div class='news-page-content'><p>Visą dieną lis.</p></div></body></html>";

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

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

	WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	MainActivity.MyJavaScriptInterface bridge() {
		return (MainActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT");
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView popupList() {
		return (ListView) activity.findViewById(R.id.pop_list);
	}

	void answerTaip() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void saveArticle() {
		web.loadUrl(ARTICLE);
		client().onPageStarted(web, ARTICLE, null);
		click(R.id.btn_saved);
		click(R.id.btn_save_article);
		bridge().processHTML(ARTICLE_HTML, ARTICLE);
		shadowOf(Looper.getMainLooper()).idle();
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

	@Test
	public void saveButtonStoresTheArticleOnScreen() throws Exception {
		launch(null);
		saveArticle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save_article).getVisibility());
		assertTrue(loaded().startsWith("javascript:HTMLOUT.processHTML("));

		BrowsedArticle saved = activity.db().getArticlesDao().queryForAll().get(0);
		assertEquals("42", saved.id);
		assertEquals("Lietus", saved.title);
		assertEquals("2026-12-12", saved.date);
		assertEquals("<p>Visą dieną lis.</p>", saved.body);
		assertEquals(1, popupList().getAdapter().getCount());
	}

	@Test
	public void saveIsRefusedOffAnArticlePage() {
		launch(null);
		client().onPageStarted(web, "http://orai.newsportal.example", null);
		click(R.id.btn_saved);
		View save = activity.findViewById(R.id.btn_save_article);
		assertEquals(View.GONE, save.getVisibility());
		save.performClick();
		assertEquals("Negalima išsaugoti šio puslapio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedArticlesOpenOfflineAndDelete() {
		launch(null);
		saveArticle();
		ListView list = popupList();
		list.performItemClick(null, 0, 0);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>Lietus</h1>"));
		assertEquals(null, activity.findViewById(R.id.popup_saved));

		click(R.id.btn_saved);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("Ištrinti?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answerTaip();
		assertEquals(0, list.getAdapter().getCount());
	}
}
