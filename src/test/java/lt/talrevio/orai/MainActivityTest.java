/*
 * Drives MainActivity under Robolectric from the launcher intent. Through shadows it checks what
 * the web view loaded, which intents were started, which toasts and dialogs appeared, and which
 * rows reached the database. Background tasks run inline and the main looper is idled after
 * clicks, so each check sees work that has already finished. Helpers launch the activity, reach
 * the web view's client, chrome client and HTMLOUT bridge, and answer dialogs. Each test then
 * covers one feature: saving articles, push and widget links, link routing, navigation, popups,
 * load errors, full-screen video, file choosing and audio focus.
 */
package lt.talrevio.orai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lt.talrevio.common.BrowsedArticle;
import lt.talrevio.common.HistoryItem;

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
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * These three are set by launch(), so every test calls launch before using them.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView web;

	/**
	 * An article URL whose id parameter, 42, becomes the saved row's id.
	 */
	static final String ARTICLE = "http://m.newsportal.example/naujiena.asp?id=42";
	/**
	 * Markup with headline, date and body in the class-named blocks the save path reads: the h1
	 * becomes the title, the h3 the date, and the content div's inner HTML the body.
	 */
	static final String ARTICLE_HTML = "<html><body><div class='news-page-headline'><h1>Lietus</h1>"
			+ "<h3>2026-12-12</h3></div><div class='news-page-content'><p>Visą dieną lis.</p></div></body></html>";

	@Before
	public void runTasksInline() {
		// Any AsyncTask the activity starts runs on the calling thread, so its work is done before
		// the next test line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Launches MainActivity as the launcher does, with the given extras (or none). */
	void launch(Intent extras) {
		// The package's own launch intent gives the activity the same action and categories a
		// home-screen tap would.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("lt.talrevio.orai");
		// Extras stand for push or widget launches. Null keeps the plain launch intent.
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() takes the activity through create, start, resume and visible, so its views are
		// in place.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		web = activity.getWebView();
	}

	String loaded() {
		// Robolectric records loadUrl calls, so this is the last URL handed to loadUrl, not a page
		// that was shown to finish.
		return shadowOf(web).getLastLoadedUrl();
	}

	WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	MainActivity.MyJavaScriptInterface bridge() {
		// The object registered under the JavaScript name HTMLOUT. Tests call its methods directly
		// in place of page script.
		return (MainActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT");
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs anything the click posted to the main thread before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView popupList() {
		return (ListView) activity.findViewById(R.id.pop_list);
	}

	/** The text that the open popup's list shows in a row. */
	String popupItemTitle(int position) {
		ListView list = popupList();
		// Asks the adapter for a fresh row view instead of reading laid-out children, which need a
		// layout pass to exist.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	void answerTaip() {
		// Presses the positive button of the most recently shown dialog, then lets posted work
		// run.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent started() {
		// Takes the next started intent off the shadow's queue, so repeated calls return
		// successive intents and then null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent a chooser offers, after checking the chooser's title. */
	Intent chosen(Intent chooser, String title) {
		// Shares, mail and dialling are offered through a chooser, so the real intent sits in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	MainActivity.MyWebChromeClient chrome() {
		return (MainActivity.MyWebChromeClient) shadowOf(web).getWebChromeClient();
	}

	void saveArticle() {
		// The client callbacks are not driven by the load, so onPageStarted is fired by hand to
		// give the activity the article as its current URL.
		web.loadUrl(ARTICLE);
		client().onPageStarted(web, ARTICLE, null);
		// Opens the saved popup and taps its save button. The assertions show this injects a
		// javascript: URL that calls HTMLOUT.processHTML.
		click(R.id.btn_saved);
		click(R.id.btn_save_article);
		// Plays the injected script's part by handing the page HTML and URL to the bridge.
		bridge().processHTML(ARTICLE_HTML, ARTICLE);
		// Lets the main-thread updates that follow processing, such as the list refresh, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsThePortalWithTheBridgeAndTheFooter() {
		launch(null);
		// With no extras, the start page is the portal root.
		assertEquals("http://orai.newsportal.example", loaded());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(web).getJavascriptInterface("HTMLOUT"));
		for (int id : new int[] {R.id.btn_back, R.id.btn_forward, R.id.btn_reload, R.id.btn_history,
				R.id.btn_tv, R.id.btn_message, R.id.btn_share, R.id.btn_open_browser, R.id.btn_saved}) {
			assertTrue(activity.findViewById(id).hasOnClickListeners());
		}
		// These tags are written by the push registration and the installation save, so a
		// non-empty log shows each was called during startup.
		assertFalse(ShadowLog.getLogsForTag("PushService").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("ParseInstallation").isEmpty());
		// Entry 0 comes from the activity's start. Pausing and stopping then add entry 1,
		// activityStop.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg.startsWith("activityStart"));
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(1).msg.startsWith("activityStop"));
	}

	@Test
	public void saveButtonStoresTheArticleOnScreen() throws Exception {
		launch(null);
		saveArticle();
		// On an article URL the save button is shown, unlike on the start page below.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save_article).getVisibility());
		assertTrue(loaded().startsWith("javascript:HTMLOUT.processHTML("));

		BrowsedArticle saved = activity.db().getArticlesDao().queryForAll().get(0);
		// The row id is only the URL's id parameter, 42, not the whole URL.
		assertEquals("42", saved.id);
		assertEquals("Lietus", saved.title);
		assertEquals("2026-12-12", saved.date);
		// The body keeps the content div's inner HTML, tags included.
		assertEquals("<p>Visą dieną lis.</p>", saved.body);
		// The open popup's list is refreshed to show the one new row.
		assertEquals(1, popupList().getAdapter().getCount());
	}

	@Test
	public void saveIsRefusedOffAnArticlePage() {
		launch(null);
		// The start page is no article URL, so the save button stays GONE.
		client().onPageStarted(web, "http://orai.newsportal.example", null);
		click(R.id.btn_saved);
		View save = activity.findViewById(R.id.btn_save_article);
		assertEquals(View.GONE, save.getVisibility());
		// performClick fires the listener even on a GONE view, and the listener refuses with a
		// toast.
		save.performClick();
		assertEquals("Negalima išsaugoti šio puslapio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedArticlesOpenOfflineAndDelete() {
		launch(null);
		saveArticle();
		ListView list = popupList();
		// Tapping the saved row shows the stored copy through loadData, without fetching the URL.
		list.performItemClick(null, 0, 0);
		ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
		// The page is passed base64-encoded, so it is decoded as UTF-8 to check that non-ASCII
		// letters survive. It also checks that headline, date and body come in that order, with
		// the body wrapped in one more p element.
		assertEquals("base64", page.encoding);
		assertTrue(new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8)
				.contains("<h1>Lietus</h1><h3>2026-12-12</h3><p><p>Visą dieną lis.</p></p>"));
		// Opening a row also closes the popup.
		assertEquals(null, activity.findViewById(R.id.popup_saved));

		click(R.id.btn_saved);
		// A long press asks for confirmation before anything is deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("Ištrinti?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answerTaip();
		// Confirming removes the row, leaving the list with 0 rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void pushedPortalLinkOpensInsteadOfTheStartPage() {
		// com.parse.Data carries the push payload as JSON, and its u field names the page to open.
		launch(new Intent().putExtra("com.parse.Data", "{\"u\": \"https://m.newsportal.example/naujiena.asp?id=7\"}"));
		// An https link on the portal's mobile host replaces the start page.
		assertEquals("https://m.newsportal.example/naujiena.asp?id=7", loaded());
	}

	@Test
	public void pushedForeignOrBrokenLinksLeaveTheStartPage() {
		// All three payloads must fall back to the start page: a host that only begins with the
		// portal domain, a javascript: scheme with the portal host, and truncated JSON that cannot
		// be parsed.
		for (String data : new String[] {"{\"u\": \"http://newsportal.example.evil.lt/\"}",
				"{\"u\": \"javascript://m.newsportal.example/\"}", "{\"u\": "}) {
			// Each pass launches a new activity and overwrites controller, activity and web.
			launch(new Intent().putExtra("com.parse.Data", data));
			assertEquals("http://orai.newsportal.example", loaded());
		}
	}

	@Test
	public void widgetLaunchOpensTheArticle() {
		// A widget launch builds the article URL from articleId, so 99 becomes naujiena.asp?id=99.
		launch(new Intent().putExtra("widgetId", 3).putExtra("articleId", "99"));
		assertEquals("http://m.newsportal.example/naujiena.asp?id=99", loaded());
	}

	@Test
	public void linksAreRoutedByKind() {
		launch(null);
		// TV-site links stay in the web view: the client reports them handled and loads them
		// itself.
		assertTrue(client().shouldOverrideUrlLoading(web, "http://tv.newsportal.example/laidos/"));
		assertEquals("http://tv.newsportal.example/laidos/", loaded());

		client().shouldOverrideUrlLoading(web, "http://cdn.example/klipas.mp4");
		Intent video = started();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		// The mailto address and its subject, body and cc parameters each land in their own extra
		// of the send intent.
		client().shouldOverrideUrlLoading(web, "mailto:redakcija@newsportal.example?subject=Orai&body=Labas&cc=kopija@newsportal.example");
		Intent mail = chosen(started(), "Siųsti laišką...");
		assertEquals("redakcija@newsportal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Orai", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Labas", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("kopija@newsportal.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);

		// tel: links open the dialler through a chooser rather than placing a call.
		client().shouldOverrideUrlLoading(web, "tel:+37060000000");
		Intent call = chosen(started(), "Skambinti...");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+37060000000", call.getDataString());

		// Ad-click hosts and the portal's www site are handed to an outside browser with the URL
		// as data.
		for (String browserUrl : new String[] {"http://googleads.g.doubleclick.net/aclk?ad=1", "https://www.newsportal.example/"}) {
			client().shouldOverrideUrlLoading(web, browserUrl);
			assertEquals(browserUrl, started().getDataString());
		}

		// An unknown scheme only shows a toast naming the URL, and the web view keeps the TV page
		// loaded earlier.
		client().shouldOverrideUrlLoading(web, "ftp://failai.example/");
		assertEquals("Nepavyko atverti: ftp://failai.example/", ShadowToast.getTextOfLatestToast());
		assertEquals("http://tv.newsportal.example/laidos/", loaded());
	}

	@Test
	public void videoWithoutAViewerShowsAToast() {
		launch(null);
		// With checkActivities on, starting an intent that no activity resolves throws, and the
		// activity answers with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		client().shouldOverrideUrlLoading(web, "http://cdn.example/tiesiogiai.m3u8");
		assertEquals("Nepavyko paleisti video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adClickLoadedAsAResourceOpensInTheBrowser() {
		launch(null);
		// A WebView whose hit test reports an anchor, as a tap on a link does, so the resource
		// load counts as a click.
		WebView clicked = new WebView(activity) {
			@Override
			public HitTestResult getHitTestResult() {
				HitTestResult hit = new HitTestResult();
				hit.setType(HitTestResult.SRC_ANCHOR_TYPE);
				return hit;
			}
		};
		// Ad clicks that arrive as resource loads instead of navigations are also sent to the
		// browser.
		client().onLoadResource(clicked, "http://adclick.g.doubleclick.net/aclk?ad=2");
		assertEquals("http://adclick.g.doubleclick.net/aclk?ad=2", started().getDataString());
	}

	@Test
	public void liveLinksPlayTheLiveStreams() {
		launch(null);
		// The live/ path starts the player with live stream 1.
		client().shouldOverrideUrlLoading(web, "http://tv.newsportal.example/live/");
		assertEquals(1, started().getIntExtra("live", 0));
		// live2 selects stream 2, and the web view is paused before the player starts.
		client().shouldOverrideUrlLoading(web, "http://tv.newsportal.example/live2");
		assertTrue(shadowOf(web).wasOnPauseCalled());
		Intent live = started();
		assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra("stream", false));
		assertEquals(2, live.getIntExtra("live", 0));

		// Building the player from the same intent checks that it reads live=2 and starts stream
		// 2's URL at once.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, live).setup().get();
		ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
		ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
		assertEquals(player.getString(R.string.live_stream_2), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void backSkipsRepeatsAndBackForwardCloseTheErrorPopup() {
		launch(null);
		ShadowWebView history = shadowOf(web);
		// Three entries with the last two equal, so back from b has to skip the repeat and land on
		// a.
		history.pushEntryToHistory("http://orai.newsportal.example/a");
		history.pushEntryToHistory("http://orai.newsportal.example/b");
		history.pushEntryToHistory("http://orai.newsportal.example/b");
		// onPageFinished sets each arrow's alpha: 1 when that direction can move, 0.5 when it
		// cannot.
		client().onPageFinished(web, web.getUrl());
		assertEquals(1f, activity.findViewById(R.id.btn_back).getAlpha(), 0);
		assertEquals(0.5f, activity.findViewById(R.id.btn_forward).getAlpha(), 0);

		// A load error on a non-start page opens the error popup, which back and forward must then
		// close.
		client().onReceivedError(web, -2, "", "http://m.newsportal.example/c");
		click(R.id.btn_back);
		assertEquals("http://orai.newsportal.example/a", web.getUrl());
		// A missing error_title means the error popup was removed.
		assertNull(activity.findViewById(R.id.error_title));

		client().onPageFinished(web, web.getUrl());
		// At the oldest distinct entry, back dims and forward brightens.
		assertEquals(0.5f, activity.findViewById(R.id.btn_back).getAlpha(), 0);
		assertEquals(1f, activity.findViewById(R.id.btn_forward).getAlpha(), 0);
		client().onReceivedError(web, -2, "", "http://m.newsportal.example/c");
		click(R.id.btn_forward);
		assertEquals("http://orai.newsportal.example/b", web.getUrl());
		assertNull(activity.findViewById(R.id.error_title));
		click(R.id.btn_reload);
		// Reload is passed to the web view once.
		assertEquals(1, history.getReloadInvocations());
	}

	@Test
	public void hardwareBackClosesThePopupThenGoesBackThenLeaves() {
		launch(null);
		shadowOf(web).pushEntryToHistory("http://orai.newsportal.example/a");
		shadowOf(web).pushEntryToHistory("http://orai.newsportal.example/b");
		// Opens the history popup so the first back press has something to close.
		click(R.id.btn_history);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press closes the popup without navigating.
		assertNull(activity.findViewById(R.id.popup_history));
		assertEquals("http://orai.newsportal.example/b", web.getUrl());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press goes back one page, to a.
		assertEquals("http://orai.newsportal.example/a", web.getUrl());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no earlier page left, back finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quickLinksOpenTvProgrammeAndContacts() {
		launch(null);
		click(R.id.btn_tv);
		// The TV button opens the programme page, and the message button the contacts page.
		assertEquals("http://tv.newsportal.example/programa/", loaded());
		click(R.id.btn_message);
		assertEquals("http://tv.newsportal.example/kontaktai.asp", loaded());
	}

	@Test
	public void shareOffersTheCurrentUrl() {
		launch(null);
		click(R.id.btn_share);
		Intent send = chosen(started(), "Dalintis nuoroda...");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is the current URL, here the start page.
		assertEquals("http://orai.newsportal.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openInBrowserAsksFirstAndRefusesSavedPages() {
		launch(null);
		click(R.id.btn_open_browser);
		// The browser opens only after a yes answer to this dialog.
		assertEquals("Atverti naršyklėje?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		answerTaip();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://orai.newsportal.example", view.getDataString());

		// A data: page cannot be opened outside, so a toast is shown instead.
		web.loadUrl("data:text/html; charset=UTF-8,<h1>Lietus</h1>");
		click(R.id.btn_open_browser);
		assertEquals("Negalima atidaryti šio puslapio", ShadowToast.getTextOfLatestToast());
		// No intent was started for the refused page.
		assertNull(started());
	}

	@Test
	public void historyPopupListsVisitedPagesAndOpensThem() {
		launch(null);
		client().onPageFinished(web, "http://tv.newsportal.example/programa/");
		// Each finished page injects script that reports the document title and URL back through
		// the bridge.
		assertEquals("javascript:HTMLOUT.saveToHistory(document.title, document.URL);", loaded());
		// Calls the bridge as that script would, which stores the history row.
		bridge().saveToHistory("TV programa", "http://tv.newsportal.example/programa/");
		click(R.id.btn_history);
		ListView list = popupList();
		assertEquals("TV programa", popupItemTitle(0));
		list.performItemClick(null, 0, 0);
		assertEquals("http://tv.newsportal.example/programa/", loaded());
		// Picking a history row loads its URL and closes the popup.
		assertNull(activity.findViewById(R.id.popup_history));

		click(R.id.btn_history);
		// A second tap on the history button shuts the popup again.
		click(R.id.btn_history);
		assertNull(activity.findViewById(R.id.popup_history));
		click(R.id.btn_history);
		// The close button is another way out of the popup.
		activity.findViewById(R.id.btn_close_popup).performClick();
		assertNull(activity.findViewById(R.id.popup_history));
	}

	@Test
	public void historyKeepsOneRowPerUrlAndIgnoresShortTitles() throws Exception {
		launch(null);
		// A one-letter title is not stored, while the four-letter one below is.
		bridge().saveToHistory("O", "http://orai.newsportal.example/a");
		bridge().saveToHistory("Orai", "http://orai.newsportal.example/b");
		// The same URL again updates its one row's title instead of adding a second row.
		bridge().saveToHistory("Orai rytoj", "http://orai.newsportal.example/b");
		// A host outside the portal is not recorded, leaving one row in all.
		bridge().saveToHistory("Reklama", "http://reklama.example/");
		java.util.List<HistoryItem> rows = activity.db().getHistoryDao().queryForAll();
		assertEquals(1, rows.size());
		assertEquals("Orai rytoj", rows.get(0).title);
	}

	@Test
	public void popupsListTheNewestFirst() throws Exception {
		launch(null);
		// 31 rows with rising lastTime. The popup shows at most 30, newest (31) first.
		for (int i = 1; i <= 31; i++) {
			HistoryItem page = new HistoryItem();
			page.id = page.url = "http://orai.newsportal.example/" + i;
			page.title = "Puslapis " + i;
			page.lastTime = i;
			activity.db().getHistoryDao().create(page);
		}
		// Two saved articles with savedTime 1 and 2, so the newer one, 2, heads the saved list.
		for (int i = 1; i <= 2; i++) {
			BrowsedArticle article = new BrowsedArticle();
			article.id = "" + i;
			article.title = "Straipsnis " + i;
			article.savedTime = i;
			activity.db().getArticlesDao().create(article);
		}
		click(R.id.btn_history);
		assertEquals(30, popupList().getAdapter().getCount());
		assertEquals("Puslapis 31", popupItemTitle(0));
		click(R.id.btn_saved);
		assertEquals("Straipsnis 2", popupItemTitle(0));
	}

	@Test
	public void loadErrorShowsThePopupAndTappingItReloads() {
		launch(null);
		// A failing start-page load shows no error popup.
		client().onReceivedError(web, -2, "", "http://orai.newsportal.example/");
		assertNull(activity.findViewById(R.id.error_title));

		// A failing article load shows the popup with the failed URL and a toast, and hides the
		// web view.
		client().onReceivedError(web, -2, "", "http://m.newsportal.example/naujiena.asp?id=5");
		TextView failed = (TextView) activity.findViewById(R.id.fail_url);
		assertEquals("http://m.newsportal.example/naujiena.asp?id=5", failed.getText().toString());
		assertEquals("Nepavyko užkrauti puslapio", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, web.getVisibility());
		((View) failed.getParent()).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertNull(activity.findViewById(R.id.error_title));
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void finishedPagesAreTracked() {
		launch(null);
		client().onPageFinished(web, "http://orai.newsportal.example/vilnius");
		// Index 1, because the activity start wrote entry 0. The hit must carry web_action,
		// page_load and the finished URL.
		String hit = ShadowLog.getLogsForTag("EasyTracker").get(1).msg;
		assertTrue(hit, hit.contains("web_action") && hit.contains("page_load")
				&& hit.contains("http://orai.newsportal.example/vilnius"));
	}

	@Test
	public void pageVideoGoesFullScreenAndBack() {
		launch(null);
		View video = new View(activity);
		boolean[] hidden = {false};
		// The callback sets a flag so the test can see that hiding calls it.
		chrome().onShowCustomView(video, () -> hidden[0] = true);
		ViewGroup target = (ViewGroup) activity.findViewById(R.id.target_view);
		// The page's video view is placed in target_view while the main content is hidden.
		assertEquals(video, target.getChildAt(0));
		assertEquals(View.VISIBLE, target.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());

		chrome().onHideCustomView();
		assertEquals(0, target.getChildCount());
		assertEquals(View.GONE, target.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content).getVisibility());
		// Hiding empties and hides the container, restores the content and calls the page's
		// callback.
		assertTrue(hidden[0]);
	}

	@Test
	public void fileChooserHandsThePickedFileOrNullToThePage() {
		launch(null);
		// Starts as Uri.EMPTY so that a later null shows the callback was called with null rather
		// than skipped.
		Uri[] got = {Uri.EMPTY};
		ValueCallback<Uri> page = uri -> got[0] = uri;
		chrome().openFileChooser(page, "image/*", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent pick = chosen(chooser, "Pasirinkite failą...");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("*/*", pick.getType());
		// The picker asks for any type but narrows the choice to images and video through
		// EXTRA_MIME_TYPES.
		assertEquals("[image/*, video/*]", Arrays.toString(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, got[0]);

		// The one-argument form must work too, and a cancelled pick hands null back to the page.
		chrome().openFileChooser(page);
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
	}

	@Test
	public void pauseTakesTransientAudioFocusAndPausesThePage() {
		launch(null);
		// Pausing must request transient audio focus and pause the web view.
		controller.pause();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
		assertTrue(shadowOf(web).wasOnPauseCalled());
	}
}
