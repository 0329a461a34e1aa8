/*
 * Hosts a WebView reader for a news site and ties its toolbar, popups and local storage together.
 * onCreate picks a start page from one of three sources: a default, a widget's article id, or a
 * push-payload URL that isSiteUrl accepts. It then configures the WebView and registers the
 * activity as the click listener. MyWebViewClient decides where each navigation goes: site pages,
 * in-app streams or other apps. Page JavaScript calls back through the HTMLOUT bridge to record
 * history after site pages finish and, on demand, to hand article HTML to ParseHtmlTask for
 * saving. The history and saved popups are inflated once and attached to or detached from the
 * content ViewGroup, and AsyncTasks refill their lists from the database off the UI thread.
 */
package lt.talrevio.orai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lt.talrevio.common.AdapterItem;
import lt.talrevio.common.BrowsedArticle;
import lt.talrevio.common.FilenameUtils;
import lt.talrevio.common.HistoryItem;
import lt.talrevio.common.HistoryListAdapter;
import lt.talrevio.common.SavedListAdapter;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Gets db() and its DAOs from CoreActivity. The activity itself is the click listener for the nine
 * toolbar buttons and for the popup's save button.
 */
public class MainActivity extends CoreActivity implements OnClickListener{

	ProgressBar progressBar;
	WebView myWeb = null;
	/**
	 * Substring test for an article page: it decides when the save button shows and whether a
	 * parsed article is stored.
	 */
	static final String ARTICLE_URL_BIT = "http://m.newsportal.example/naujiena.asp";
	/**
	 * Prefix plus article id forms an article URL; ParseHtmlTask strips it again, so the URL with
	 * id "123" yields the id "123".
	 */
	static final String ARTICLE_URL_FULL_BIT = "http://m.newsportal.example/naujiena.asp?id=";
	/**
	 * onReceivedError shows the error popup only for failing URLs that start with this prefix.
	 */
	static final String M_URL = "http://m.newsportal.example";
	/**
	 * Request code matched in onActivityResult to route the chooser's result back to
	 * mUploadMessage.
	 */
	static final int FILECHOOSER_RESULTCODE   = 1;
	/**
	 * Popup views are inflated once and reused; closePopup compares against errorPopup by identity
	 * to decide whether to show the WebView again.
	 */
	View historyPopupView = null;
	View savedPopupView = null;
	View errorPopup = null;
	static final String analyticsTrackerID = "UA-00000000-0";
	/**
	 * Adapters live for the activity's lifetime; the reload tasks replace their items rather than
	 * creating new adapters.
	 */
	HistoryListAdapter hadapt = null;
	SavedListAdapter sadapt = null;
	/**
	 * Pending upload callback from the page; set by openFileChooser, then consumed and cleared in
	 * onActivityResult.
	 */
	ValueCallback<Uri> mUploadMessage = null;
	/**
	 * Focus changes are ignored; the same listener instance is passed to both request and abandon
	 * so the pair refers to one focus request.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			 
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

        // Push registration with Parse runs only on API 14 and up.
        if (isModernEnough()) {
            PushService.setDefaultPushCallback(this, MainActivity.class);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        }

		progressBar = (ProgressBar)findViewById(R.id.spinner);

		// Inflated with a null parent so each popup can be added later with its own LayoutParams.
		LayoutInflater layout = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
		historyPopupView = layout.inflate(R.layout.pop_history, null);
		savedPopupView = layout.inflate(R.layout.pop_saved, null);
		errorPopup = layout.inflate(R.layout.error_display, null);
		
		hadapt = new HistoryListAdapter(this);
		sadapt = new SavedListAdapter(this);
		
		// The save button stays hidden until onPageStarted sees an article URL.
		disableSaveButton();
		
		String startUrl = "http://orai.newsportal.example";
		
		String articleId = null;
		Bundle bun = getIntent().getExtras();
        if (bun != null) {
            // A nonzero widgetId means the widget supplied an article id; otherwise the extras are
            // checked for a push payload.
            int widgetId = bun.getInt("widgetId", 0);
            if (widgetId != 0) {
                articleId = bun.getString("articleId");
            } else {
                String jsonString = bun.getString("com.parse.Data");
                if (jsonString != null) {
                    try {
                        JSONObject mainObject = new JSONObject(jsonString);

                        // Only the "u" key is read, and it replaces the default only for
                        // http/https URLs on a listed host; a malformed payload is logged and the
                        // default is kept.
                        if (mainObject.has("u")) {
                            String pushUrl = mainObject.getString("u");
                            if (isSiteUrl(pushUrl)) {
                                startUrl = pushUrl;
                            }
                        }
                    } catch(Exception e) {
                        Log.e("mano", "error", e);
                    }
                }
            }
        }
		
		// The bridge's context must be set before any page can call it, since both bridge methods
		// call straight into the activity.
		MyJavaScriptInterface js = new MyJavaScriptInterface();
		
		js.context = this;

		myWeb = (WebView)findViewById(R.id.myweb);
		// Pages are never served from cache, so reload and back always fetch fresh content.
		myWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.getSettings().setPluginState(PluginState.ON);
		myWeb.getSettings().setAllowFileAccess(true);
		// The name HTMLOUT must match the javascript: URLs built in onPageFinished and
		// saveCurrentArticle.
		myWeb.addJavascriptInterface(js, "HTMLOUT");
		myWeb.setWebViewClient(new MyWebViewClient());
		myWeb.setWebChromeClient(new MyWebChromeClient());

		
		if (articleId == null) {
			myWeb.loadUrl(startUrl);
		} else {
			// A widget launch opens the article directly, for example the id "42" loads
			// ARTICLE_URL_FULL_BIT followed by "42".
			myWeb.loadUrl(ARTICLE_URL_FULL_BIT + articleId);
		}

		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_forward).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_message).setOnClickListener(this);
		findViewById(R.id.btn_tv).setOnClickListener(this);
		findViewById(R.id.btn_history).setOnClickListener(this);
		findViewById(R.id.btn_open_browser).setOnClickListener(this);
		findViewById(R.id.btn_reload).setOnClickListener(this);
		findViewById(R.id.btn_saved).setOnClickListener(this);

		// These two frames are swapped by MyWebChromeClient when a page enters or leaves
		// fullscreen video.
		mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout)findViewById(R.id.target_view);

	}

    public boolean isModernEnough() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    private static boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String[] siteHosts = {"tv.newsportal.example", "orai.newsportal.example",
                "m.newsportal.example", "newsportaltv.example", "newsportal.example"};
        for (String siteHost : siteHosts) {
            if (siteHost.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onStart() {
      super.onStart();
      // Paired with activityStop in onStop so analytics sees the activity's visible span.
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onPause() {
    	super.onPause();
    	try {
    	      Log.v("mano", "whatever audio manager things");

	  		  // Requests transient music-stream focus while paused; onResume abandons it with the
	  		  // same listener.
	  		  AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    	  
	    	  am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

   			  // WebView.onPause is called by reflection; any lookup or invocation failure is
   			  // logged and the pause continues.
   			  Class.forName("android.webkit.WebView")
    				.getMethod("onPause", (Class[]) null)
       				.invoke(myWeb, (Object[]) null);
    			

    	} catch(ClassNotFoundException cnfe) {
    			Log.v("mano", "class not found");
    	} catch(NoSuchMethodException nsme) {
    			Log.v("mano", "no such method");
    	} catch(InvocationTargetException ite) {
    			Log.v("mano", "invocation");
    	} catch(IllegalAccessException ia) {
    			Log.v("mano", "illegal");
    	}   	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    	myWeb.onResume();
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Checks by id whether each popup is currently attached under R.id.content and detaches it. It
     * returns true if either was removed, which lets the back key close a popup instead of
     * navigating. The error popup is not handled here.
     */
    public boolean closePopups() {
    	boolean closed = false;
    	try {
	    	ViewGroup vg = (ViewGroup) findViewById(R.id.content);
	    	if (vg.findViewById(R.id.popup_history) != null) {
	    		vg.removeView(historyPopupView);
	    		closed = true;
	    	}
	    	if (vg.findViewById(R.id.popup_saved) != null) {
	    		vg.removeView(savedPopupView);
	    		closed = true;
	    	}
    	} catch(Exception e) {
    		Log.e("mano", "error closing popups", e);
    	}
    	return closed;
    }

    /**
     * Removing a view that is not a child leaves the group unchanged, so callers invoke this
     * without checking whether the popup is shown.
     */
    public void closePopup(View pop) {
    	try {
	    	ViewGroup vg = (ViewGroup) findViewById(R.id.content);
	    	vg.removeView(pop);
	    	// Undoes the hiding done by displayErrorPopup.
	    	if (pop == errorPopup) myWeb.setVisibility(View.VISIBLE);
    	} catch(Exception e) {
    		Log.e("mano", "error closing popup", e);
    	}
    }

    @SuppressLint("NewApi")
    public void checkButtons() {
		// setAlpha exists only from API 11, so older devices get no visual cue; unavailable
		// directions are drawn at half opacity.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			if (myWeb.canGoBack()) {
				findViewById(R.id.btn_back).setAlpha(1);
			} else {
				findViewById(R.id.btn_back).setAlpha(0.5f);
			}
			if (myWeb.canGoForward()) {
				findViewById(R.id.btn_forward).setAlpha(1);
			} else {
				findViewById(R.id.btn_forward).setAlpha(0.5f);
			}
		}
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.e("mano", "configuration changed");
	}
	
	public void validateButtons() {
	}

	public void disableSaveButton() {
		// Null check guards calls made before the popup is inflated.
		if (savedPopupView != null) {
			savedPopupView.findViewById(R.id.btn_save_article).setVisibility(View.GONE);
		}
	}
	
	public void enableSaveButton() {
		if (savedPopupView != null) {
			savedPopupView.findViewById(R.id.btn_save_article).setVisibility(View.VISIBLE);
		}
	}

	public void willLoadAnArticle(String url) {
		HistoryItem hi = new HistoryItem();
		hi.url = url;
	}
	
	/**
	 * Runs on ParseHtmlTask's background thread. createOrUpdate is keyed on the article id, so
	 * saving the same article twice replaces the row; errors are only logged.
	 */
	public void saveParsedArticle(BrowsedArticle article) {
		try {
			db().getArticlesDao().createOrUpdate(article);
		} catch(Exception e) {
			Log.e("mano","History Save Error", e);
		}
	}
	
	public void loadedArticleHtml(String html, String url) {
		// Parsing and the database write happen off the UI thread; the task reports back in
		// onPostExecute.
		new ParseHtmlTask().execute(html, url);
	}

	/**
	 * Called from the JavaScript bridge. Titles shorter than two characters and non-site URLs are
	 * dropped. Using the URL as id means a revisit updates one row, and lastTime is stored in
	 * seconds so ReloadHistoryTask can sort by recency.
	 */
	public void saveToHistory(String title, String url) {
		if (title != null && title.length() > 1 && isSiteUrl(url)) {
			HistoryItem hi = new HistoryItem();
			hi.title = title;
			hi.url = url;
			hi.id = url; 
			hi.lastTime = System.currentTimeMillis()/1000;
	
			try {
				this.db().getHistoryDao().createOrUpdate(hi);
			} catch(Exception e) {
				Log.e("mano","History Save Error", e);
			}
		}
	}
	
	/**
	 * Exposed to pages as HTMLOUT; only methods annotated with JavascriptInterface are callable
	 * from script on newer Android versions.
	 */
	class MyJavaScriptInterface{
	    private MainActivity context = null;
	    
      @JavascriptInterface
      public void processHTML(String html, String url) {
      	context.loadedArticleHtml(html, url);
      }
      
      @JavascriptInterface
      public void saveToHistory(String title, String url) {
      	context.saveToHistory(title, url);
      }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in three stages: close an open popup, else step back through history,
		// else finish. The key is consumed in every case.
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
	        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                	if (!closePopups()) {
                		if (!goBack()) {
                			finish();
                		}
                	}
                	return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent){
		if(requestCode == FILECHOOSER_RESULTCODE) {
	        // Nothing to deliver if no upload is pending.
	        if (null == mUploadMessage) return;
	        Uri uri = null;
	        // A cancelled or empty result still delivers null, so the page's pending upload
	        // completes.
	        if (intent != null && resultCode == RESULT_OK) {
	            uri = intent.getData();
	        }
	        mUploadMessage.onReceiveValue(uri);
	        // Cleared so a later result cannot reach a callback that was already answered.
	        mUploadMessage = null;
		}    
	}
	
	protected class MyWebChromeClient extends WebChromeClient {
		
		
	    /**
	     * Routes page console output to logcat with its source and line.
	     */
	    @Override
	    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
	        Log.d("MyApplication", message + " -- From line "
	                             + lineNumber + " of "
	                             + sourceID);
	    }
	    
	    // File upload requests from the page; the result arrives in onActivityResult
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg; 
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
            i.addCategory(Intent.CATEGORY_OPENABLE); 
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            MainActivity.this.startActivityForResult( 
                Intent.createChooser(i, "Pasirinkite failą..."), 
                FILECHOOSER_RESULTCODE );

        }
        

        /**
         * The one-, two- and three-argument overloads all store the callback and launch the same
         * chooser; this one passes an empty accept type, which is ignored.
         */
        public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
            openFileChooser( uploadMsg, "" );
        }


        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            mUploadMessage = uploadMsg; 
            Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
            i.addCategory(Intent.CATEGORY_OPENABLE); 
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            MainActivity.this.startActivityForResult( 
                Intent.createChooser(i, "Pasirinkite failą..."), 
                FILECHOOSER_RESULTCODE );

        }

	    

		/**
		 * Moves the page's fullscreen view into mTargetView and hides the normal content. The
		 * callback is kept so onHideCustomView can tell the WebView the view is gone.
		 */
		@Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mCustomViewCallback = callback; 
            mTargetView.addView(view); 
            mCustomView = view; 
            mContentView.setVisibility(View.GONE); 
            mTargetView.setVisibility(View.VISIBLE); 
            mTargetView.bringToFront();
        }

        @Override
        public void onHideCustomView() {
			// Runs only while a custom view is shown; it reverses onShowCustomView and then
			// notifies the stored callback.
			if (mCustomView != null) { 

                mCustomView.setVisibility(View.GONE); 
                mTargetView.removeView(mCustomView); 
                mCustomView = null; 
                mTargetView.setVisibility(View.GONE); 
                mCustomViewCallback.onCustomViewHidden(); 
                mContentView.setVisibility(View.VISIBLE);

            } 
	    } 

	    public void onCompletion(MediaPlayer mp) { 
	    } 
	}

	/**
	 * Hides the WebView and shows the error popup with the failing URL. It adds the popup only
	 * when error_title is not already present, since adding a view that already has a parent
	 * throws. Tapping the popup reloads, which also removes it.
	 */
	private void displayErrorPopup(final String msg) {
		myWeb.setVisibility(View.INVISIBLE);
    	ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		if (vg.findViewById(R.id.error_title) == null && errorPopup != null) {
			((TextView)errorPopup.findViewById(R.id.fail_url)).setText(msg);
			LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

			lay.addRule(RelativeLayout.CENTER_IN_PARENT);
			vg.addView(errorPopup, lay);
			errorPopup.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					reloadBrowser();
				}
			});
			myWeb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends one analytics event per finished page, labelled with its URL.
	 */
	public void trackPageLoad(String url) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		
		if (easyTracker != null) {
	        easyTracker.send(MapBuilder.createEvent("web_action",     // Event category (required)
                    "page_load",  // Event action (required)
                    url,   // Event label
                    null)            // Event value
                    .build()
        );
		}
	}

	/**
	 * Pauses the WebView reflectively, ignoring failures, and opens VideoPlayerActivity. The
	 * "live" extra is 1 or 2, as chosen in shouldOverrideUrlLoading.
	 */
	public void showStream(int live) {
		try {
  			  Class.forName("android.webkit.WebView")
   				.getMethod("onPause", (Class[]) null)
      				.invoke(myWeb, (Object[]) null);
		} catch(Exception e) {}
   			

		Intent myIntent = new Intent();
		myIntent.setClassName(MainActivity.this, VideoPlayerActivity.class.getName());

		myIntent.putExtra("stream", true);
		myIntent.putExtra("live", live);
        startActivity(myIntent);
	}

	public WebView getWebView() {
		return myWeb;
	}

	public static Intent newEmailIntent(Context context, String address, String subject,
	        String body, String cc) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
	    intent.putExtra(Intent.EXTRA_TEXT, body);
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    // A null cc produces a null extra rather than an array holding null.
	    intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] {cc});
	    return intent;
	} 

    /**
     * Hands the URL to any app that plays video; if none can start, a toast is shown.
     */
    private void playMediaFromUrl(String url) {
		try {
			Intent viewMediaIntent = new Intent();
			viewMediaIntent.setAction(Intent.ACTION_VIEW);
			viewMediaIntent.setDataAndType(Uri.parse(url), "video/*");
			viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(viewMediaIntent);
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "Nepavyko paleisti video", Toast.LENGTH_SHORT).show();
		}
    }
    
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// The save button is disabled on any error, but the popup, toast and spinner reset
        	// happen only for URLs starting with M_URL.
        	disableSaveButton();
        	if (failingUrl.startsWith(M_URL)) {
        		displayErrorPopup(failingUrl);
        		Toast.makeText(MainActivity.this, "Nepavyko užkrauti puslapio", Toast.LENGTH_SHORT).show();
        		progressBar.setVisibility(ProgressBar.GONE);
        	}
        }

    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	Log.v("mano","started: "+url);
        	// The spinner shows from here until onPageFinished or a handled error.
        	progressBar.setVisibility(ProgressBar.VISIBLE);
        	checkButtons();
        	if (url.contains(ARTICLE_URL_BIT)) {
        		enableSaveButton();
        	} else {
        		disableSaveButton();
        	}
        }
    	
    	/**
    	 * After site pages, asks the page to report its title and URL through
    	 * HTMLOUT.saveToHistory. The substring test here is looser than isSiteUrl, which
    	 * saveToHistory applies again.
    	 */
    	@Override
        public void onPageFinished(WebView view, String url) {
        	progressBar.setVisibility(ProgressBar.GONE);
        	trackPageLoad(url);
    		if (url.contains("newsportal.example") || url.contains("newsportaltv.example")) {
    			runOnUiThread(new Runnable(){
    			    @Override
    			    public void run() {
    			        getWebView().loadUrl("javascript:HTMLOUT.saveToHistory(document.title, document.URL);");
    			    }
    			});
    		}
        	checkButtons();
        }
    	
    	@Override
    	public void onLoadResource(WebView view, String url) {
    		// JavaScript files, PNG images and one tracker host are skipped. For ad-click
    		// prefixes, loading stops and the URL opens externally only when the hit test has a
    		// known type.
    		String extension = FilenameUtils.getExtension(url);
    		
    	    if(!url.endsWith(".js") && !"js".equals(extension) && !"png".equals(extension) && !url.contains("track.adform.net")) {
    	    	
    	    	if (view.getHitTestResult() != null){
    				 if(    url.startsWith("http://www.googleadservices.com/pagead/aclk") ||
	    					url.startsWith("http://googleads.g.doubleclick.net/aclk") ||
	    					url.startsWith("http://adclick.g.doubleclick.net/aclk") ||
	    					url.startsWith("http://eu2.madsone.com/click") ||
	    					url.startsWith("http://googleads.g.doubleclick.net/pagead/aclk")) {
    					if (view != null && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    						view.stopLoading();
    					}
    				}
    			}
    	    }
    	}

    	
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){

        	if (url.startsWith("http://tv.newsportal.example/live/")){
        		showStream(1);
        	} else if (url.startsWith("http://tv.newsportal.example/live2")){
        		showStream(2);
			} else if (url.startsWith("http://tv.newsportal.example") || url.startsWith("http://orai.newsportal.example") || 
					   url.startsWith("http://m.newsportal.example") || url.startsWith("http://newsportaltv.example") || url.startsWith("http://newsportal.example")){		
				view.loadUrl(url);
			} else if(url.contains(".mp4") || url.contains(".m3u8")){
				playMediaFromUrl(url);
			} else if(url.startsWith("mailto:")){
    	    	      MailTo mt = MailTo.parse(url);
    	    	      		    	 
    	    	      Intent i = newEmailIntent(MainActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
    	    	      MainActivity.this.startActivity(Intent.createChooser(i, "Siųsti laišką..."));
    	    	} else if(url.startsWith("tel:")){
    	    		Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    	    		MainActivity.this.startActivity(Intent.createChooser(callintent, "Skambinti..."));
    	    	} else if(    url.startsWith("http://www.googleadservices.com/pagead/aclk") ||
    					url.startsWith("http://googleads.g.doubleclick.net/aclk") ||
    					url.startsWith("http://adclick.g.doubleclick.net/aclk") ||
    					url.startsWith("http://eu2.madsone.com/click") ||
    					url.startsWith("http://googleads.g.doubleclick.net/pagead/aclk")) {
							view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					
    			} else if (url.contains("newsportal.example")){
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				Toast.makeText(MainActivity.this, "Nepavyko atverti: " + url, Toast.LENGTH_LONG).show();
			}
        	return true;
        }
    }
	
	/**
	 * Shares the WebView's current URL as plain text through a chooser.
	 */
	private void shareLoadedUrl() {
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.setType("text/plain");  
		intent.putExtra(Intent.EXTRA_TEXT, myWeb.getUrl());  
		startActivity(Intent.createChooser(intent, "Dalintis nuoroda..."));  
	}

	/**
	 * Steps back past consecutive entries with the current URL. With history [A, B, B] at index 2,
	 * the loop counts indexes 2 and 1, giving steps 2, and goBackOrForward(-2) lands on A. Index 0
	 * is never examined, so the jump never goes before the first entry. It returns false when
	 * there is no history, so onKeyDown can finish the activity.
	 */
	private boolean goBack() {
		WebBackForwardList history = myWeb.copyBackForwardList();
		int currentIndex = history.getCurrentIndex();
		WebHistoryItem currentItem = history.getCurrentItem();
		if (myWeb.canGoBack()) {
			closePopup(errorPopup);
			//return to the previous page, not dupes
			int steps = 0;
			for(int i=currentIndex;i>0;i--) {
				WebHistoryItem item = history.getItemAtIndex(i);
				if (currentItem.getUrl().equalsIgnoreCase(item.getUrl())) {
					steps++;
				} else {
					break;
				}
			}
			myWeb.goBackOrForward(steps * -1);
			return true;
		} else {
			return false;
		}
	}

	private void goForward() {
		if (myWeb.canGoForward()) {
			// Any error popup is closed first so the WebView is visible for the new page.
			closePopup(errorPopup);
			myWeb.goForward();
		}
	}
	
	private void openInBrowser() {
		final String currentUrl = myWeb.getUrl();
		// Saved articles are shown through loadData as data: pages and have no web address to
		// open.
		if (currentUrl != null && !currentUrl.contains("data:text/html")) {
			new AlertDialog.Builder(this)
		    .setTitle("Atverti naršyklėje?")
		    .setMessage("Norite atidaryti šį puslapį nustatytoje naršyklėje?")
		    .setPositiveButton("Taip", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
					// Re-reads the URL at confirmation time rather than using currentUrl.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myWeb.getUrl())));
		        }
		     })
		    .setNegativeButton("Ne", null)
		    .show();
		} else {
			Toast.makeText(this, "Negalima atidaryti šio puslapio", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The body is the stored inner HTML of the article pages, so it renders as markup, while the
	 * title and date are placed inside headings.
	 */
	private String generateHtmlFromSavedArticle(BrowsedArticle article) {
		String html = "<html><body style='width:100%; padding:0px; margin:0;'>";
		html += "<div style='padding:10px;'>";
		html += "<h1>" + article.title + "</h1>";
		html += "<h3>" + article.date + "</h3>";
		html += "<p>" + article.body + "</p>";
		html += "</div></body></html>";
		return html;
	}

	/**
	 * After confirmation, deletes the row and refreshes the saved list; any failure is ignored and
	 * the list is left as it was.
	 */
	private void maybeDeleteThisItem(final BrowsedArticle article) {
		
		new AlertDialog.Builder(this)
	    .setTitle("Ištrinti?")
	    .setMessage("Norite ištrinti šį išsaugotą straipsnį?")
	    .setPositiveButton("Taip", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	try {
	    			MainActivity.this.db().getArticlesDao().delete(article);
	    			new ReloadSavedTask().execute();
	    		} catch (Exception e){}
	        }
	     })
	    .setNegativeButton("Ne", null)
	    .show();
	}
	
	private void reloadBrowser() {
		// Closing first makes the WebView visible again if the error popup hid it.
		closePopup(errorPopup);
		myWeb.reload();
	}

	private void saveCurrentArticle() {
		String url = myWeb.getUrl();
		if (url.contains(ARTICLE_URL_BIT)) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// The spinner stays visible until ParseHtmlTask's onPostExecute hides it; the page
			// returns its full HTML and URL through HTMLOUT.processHTML.
			myWeb.loadUrl("javascript:HTMLOUT.processHTML(document.documentElement.outerHTML, document.URL);");
		} else {
			Toast.makeText(this, "Negalima išsaugoti šio puslapio", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
	
	/**
	 * Toggles the saved popup and closes the history popup first. Listeners and the adapter are
	 * wired on each attach, and the list reloads every time. When force is true and the popup is
	 * already showing, it stays open.
	 */
	private void displaySavedPopup(boolean force) {
		closePopup(historyPopupView);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		if (historyPopupView != null) {
			vg.removeView(historyPopupView);
		}
		if (vg.findViewById(R.id.popup_saved) == null) {
			ListView savedList = ((ListView) savedPopupView.findViewById(R.id.pop_list));
			savedPopupView.findViewById(R.id.btn_save_article).setOnClickListener(this);
			savedPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					closePopups();
				}
			});
			savedList.setAdapter(sadapt);
			
			// A long press on an entry with a stored article offers deletion; returning false lets
			// the click handler also run.
			savedList.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					AdapterItem ai = sadapt.getItem(position);
					if (ai.ba != null) {
						maybeDeleteThisItem(ai.ba);
					}
					return false;
				}
			});

			savedList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AdapterItem ai = sadapt.getItem(position);
					if (ai.ba != null) {
						String html = generateHtmlFromSavedArticle(ai.ba);
						// The page is Base64-encoded with an explicit UTF-8 charset so non-ASCII
						// text survives loadData.
						myWeb.loadData(Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
						vg.removeView(savedPopupView);
					}
				}
			});
			new ReloadSavedTask().execute();
		
			// Full height, placed above the footer and aligned to the right edge.
			LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			lay.addRule(RelativeLayout.ABOVE,R.id.footer);
			lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        		
			vg.addView(savedPopupView, lay);
			if (historyPopupView != null) {
				vg.removeView(historyPopupView);
			}
		} else {
			if (!force) {
				vg.removeView(savedPopupView);
			}
		}
		
	}
	
	
	/**
	 * Toggles the history popup and closes the saved one first. Tapping an entry loads its URL and
	 * detaches the popup; ReloadHistoryTask fills the list with the newest entries.
	 */
	private void displayHistoryPopup() {
		closePopup(savedPopupView);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.content);
		if (vg.findViewById(R.id.popup_history) == null) {
			historyPopupView.findViewById(R.id.btn_close_popup).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					closePopups();
				}
			});
			ListView historyList = ((ListView) historyPopupView.findViewById(R.id.pop_list));
			historyList.setAdapter(hadapt);
			historyList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AdapterItem ai = hadapt.getItem(position);
					if (ai.hi != null) {
						myWeb.loadUrl(ai.hi.url);
						vg.removeView(historyPopupView);
					}
				}
			});
			new ReloadHistoryTask().execute();
			LayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lay.addRule(RelativeLayout.ABOVE,R.id.footer);        		
			vg.addView(historyPopupView, lay);
		} else {
			vg.removeView(historyPopupView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				goBack();
				break;
			case R.id.btn_forward:
				goForward();
				break;
			case R.id.btn_reload:
				reloadBrowser();
				break;
			case R.id.btn_history:
				displayHistoryPopup();
				break;
			case R.id.btn_tv:
				myWeb.loadUrl("http://tv.newsportal.example/programa/");
				break;
			case R.id.btn_message:
				myWeb.loadUrl("http://tv.newsportal.example/kontaktai.asp");
				break;
			case R.id.btn_open_browser:
				this.openInBrowser();
				break;
			case R.id.btn_share:
				shareLoadedUrl();
				break;
			case R.id.btn_save_article:
				saveCurrentArticle();
				break;
			case R.id.btn_saved:
				displaySavedPopup(false);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Takes the HTML and the URL as params 0 and 1. The title is the first text node of the
	 * headline h1; a missing node throws, which is caught and logged, leaving an article with a
	 * null title. The article is stored only when its title was found and its URL contains
	 * ARTICLE_URL_BIT.
	 */
	private class ParseHtmlTask extends AsyncTask<String, Void, BrowsedArticle> {
		
		@Override
		protected BrowsedArticle doInBackground(String... params) {
			
			String html = params[0];
			String url = params[1];
			BrowsedArticle article = null;
			Document doc = Jsoup.parse(html);
			try {
				article = new BrowsedArticle();
				
				TextNode txt = doc.select(".news-page-headline h1").first().textNodes().get(0);
				if (txt != null && txt.text().trim().length() > 1) {
					article.title = txt.text().trim();
					article.url = url;
					article.id =  url.replace(MainActivity.ARTICLE_URL_FULL_BIT, "");
					article.date = doc.select(".news-page-headline h3").text();
					article.savedTime = System.currentTimeMillis()/1000;
					article.body = "";
					
					Elements bodyPages = doc.select(".news-page-content");
					
					// Multi-page articles concatenate every non-empty .news-page-content block in
					// document order.
					for (Element e : bodyPages) {
						String pageHtml = e.html();
						if (pageHtml != null && pageHtml.length() > 0) {
							article.body += pageHtml;
						}
					}
				}
			} catch (Exception e) {
				Log.e("mano", "Article Parse Error", e);
			}

			if (article != null && article.url != null && article.url.contains(MainActivity.ARTICLE_URL_BIT)) {
				saveParsedArticle(article);
			}
			return article;
		}

		/**
		 * Always refreshes the saved list and hides the spinner; a null title means nothing was
		 * stored, so the failure toast is shown.
		 */
		@Override
		protected void onPostExecute(BrowsedArticle result) {
			new ReloadSavedTask().execute();
			progressBar.setVisibility(ProgressBar.GONE);
			if (result.title == null) {
				Toast.makeText(MainActivity.this, "Nepavyko išsaugoti straipsnio", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}

	/**
	 * Loads at most 30 history rows, newest lastTime first. On a query error it returns null, and
	 * onPostExecute leaves the adapter's items unchanged.
	 */
	private class ReloadHistoryTask extends AsyncTask<Void, Void, List<HistoryItem>> {

		@Override
		protected List<HistoryItem> doInBackground(Void... params) {
			List<HistoryItem> list = null;
			try {
				QueryBuilder<HistoryItem, Integer> queryBuilder = db().getHistoryDao().queryBuilder();
				queryBuilder.orderBy("lastTime", false).limit(30L);
				PreparedQuery<HistoryItem> preparedQuery = queryBuilder.prepare();
				list = db().getHistoryDao().query(preparedQuery);
			} catch (Exception e){
				Log.e("mano", "History Load Error", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HistoryItem> result) {
			if (hadapt == null) {
				return;
			}
			if (result != null) {
				List<AdapterItem> items = new ArrayList<AdapterItem>();
				for (HistoryItem hi : result) {
					AdapterItem i = new AdapterItem();
					i.title = hi.title;
					i.hi = hi;
					items.add(i);
				}
				hadapt.setItems(items);
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}

	/**
	 * Loads every saved article, newest savedTime first, with no limit; a null result leaves the
	 * adapter unchanged.
	 */
	private class ReloadSavedTask extends AsyncTask<Void, Void, List<BrowsedArticle>> {

		@Override
		protected List<BrowsedArticle> doInBackground(Void... params) {
			List<BrowsedArticle> list = null;
			try {
				QueryBuilder<BrowsedArticle, Integer> queryBuilder = db().getArticlesDao().queryBuilder();
				queryBuilder.orderBy("savedTime", false);
				PreparedQuery<BrowsedArticle> preparedQuery = queryBuilder.prepare();
				list = db().getArticlesDao().query(preparedQuery);
			} catch (Exception e){
				Log.e("mano", "Saved Articles Load Error", e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<BrowsedArticle> result) {
			if (sadapt == null) {
				return;
			}
			if (result != null) {
				List<AdapterItem> items = new ArrayList<AdapterItem>();
				for (BrowsedArticle ba : result) {
					AdapterItem i = new AdapterItem();
					i.title = ba.title;
					i.ba = ba;
					items.add(i);
				}
				sadapt.setItems(items);
			}
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
	}

	/**
	 * Shared between onCreate, which looks them up, and MyWebChromeClient, which uses them to show
	 * and hide fullscreen custom views.
	 */
	private FrameLayout mContentView; 
    private View mCustomView; 
    private FrameLayout mTargetView; 
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

}
