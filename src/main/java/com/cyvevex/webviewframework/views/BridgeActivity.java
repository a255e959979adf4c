/*
 * Hosts the app's HTML UI in two stacked WebViews above a camera preview holder, with a splash
 * image on top. Pages call native code by navigating to custom-scheme URLs. The web view client
 * cancels each such load and handleUrl turns it into navigation, a service start or stop, a dial
 * or an external browser launch. Subclasses supply configuration, services, page-name resolution,
 * image decoding and the start URL. swapWebViews exchanges the two view references during
 * transitions, and onStop restores the original stacking order.
 */
package com.cyvevex.webviewframework.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvevex.webviewframework.BridgeConfig;
import com.cyvevex.webviewframework.ServiceManager;
import com.cyvevex.webviewframework.utils.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class BridgeActivity extends Activity {
	public final BridgeConfig config = new BridgeConfig();
	public final ServiceManager serviceManager = new ServiceManager(this);
	public final DelegateAnimation anim = new DelegateAnimation(this);
	public final DelegateCapture capture = new DelegateCapture(this);
	public final DelegateLanguage lang = new DelegateLanguage(this);
	public final DelegateNavigation nav = new DelegateNavigation(this);
	
	/**
	 * Sits at the bottom of the layout, behind both web views.
	 */
	public FrameLayout cameraPreviewHolder;
	
	/**
	 * Service results are loaded into webView1, and webView2 is reloaded with the idle page after
	 * each slide.
	 */
	public WebView webView2;
	public WebView webView1;
		
	public ImageView splashView;
	
	/**
	 * Filled on the first isPageAvailable call and never cleared, so it reflects the language
	 * folder in use at that moment.
	 */
	private List<String> wwwDirFileNamesCache;
	
	public abstract String resolvePageName(String pageName);
	public abstract void runBackgroundWork();
	public abstract void configure(BridgeConfig config);
	public abstract void registerServices(ServiceManager serviceManager);
	public abstract Object decodeImage(byte[] imageData, int width, int height);
	public abstract String getStartUrl();
	
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void configureWebView(WebView webView) {
		// Assets are read fresh each time instead of from the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BridgeWebViewClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setLongClickable(false);
		
		// Unless SCAN_FOREGROUND is set, the page background is transparent so the camera preview
		// behind it shows through.
		if (!config.getBoolean("SCAN_FOREGROUND"))
			webView.setBackgroundColor(0x00000000);
		
		// Returning true consumes every long press, so no selection or context menu appears.
		webView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// File-URL pages may make requests to other file URLs only when ENABLE_LOCAL_AJAX is set
		// and the API level is 16 or above.
		if (config.getBoolean("ENABLE_LOCAL_AJAX") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			WebSettings settings = webView.getSettings();
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Page console output goes to logcat under tag "app", with its source and line.
				Log.d("app", String.format("CONSOLE: %s", consoleMessage.message()));
				Log.d("app", String.format("  at line %d, %s", 
						consoleMessage.lineNumber(), consoleMessage.sourceId()));
				return true;
			}
		});
		
		int applicationFlags = getApplicationInfo().flags;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging is switched on only for debuggable builds on API 19 or
			// above.
			if ((applicationFlags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}
	
	private void handleUrl(String url) {
		// Prefixes are tested in order. A URL that matches none is dropped, because
		// shouldOverrideUrlLoading has already cancelled the load.
		if (url.startsWith("goto:")) {
			String targetPage = URLUtils.getTarget(url);
			nav.navigateForward(targetPage);
			
		} else if (url.startsWith("gotoinplace:")) {
			String targetPage = URLUtils.getTarget(url);
			nav.navigateReload(targetPage);
			
		} else if (url.startsWith("back:")) {

			nav.navigateBack();
			
		} else if (url.startsWith("home:")) {
			nav.returnHome();
			
		} else if (url.startsWith("reload:")) {
			nav.reloadCurrent();
			
		} else if (url.startsWith("startservice:")) {
			// For example, "startservice:capture?_p=%7B%7D" starts service "capture" with data
			// "{}". A missing "_p" passes null.
			String serviceName = URLUtils.getPathPart(url);
			Map<String, String> params = URLUtils.parseQuery(URLUtils.getQueryPart(url));
			String jsonData = params.containsKey("_p") ? params.get("_p") : null;

			serviceManager.startService(serviceName, jsonData);

		} else if (url.startsWith("stopservice:")) {
			String serviceName = URLUtils.getPathPart(url);
			serviceManager.stopService(serviceName);

		} else if (url.startsWith("stopallservices:")) {
			serviceManager.stopAll();
			
		} else if (url.startsWith("setup:")) {
			Map<String, String> params = URLUtils.parseQuery(URLUtils.getQueryPart(url));
			// A missing "_p" reaches the navigation delegate as null.
			String pageForwards = params.get("_p");
			nav.updateNavigationState(pageForwards);
			
		} else if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(intent);
			
		} else if (url.startsWith("external:")) {
			String target = URLUtils.getTarget(url);
			// The target opens only if it starts with a trimmed whitelist entry, and the loop
			// stops at the first match, so it opens at most once.
			String[] whitelist = config.getString("EXTERNAL_WHITELIST").split("\\|");

			for (String urlEntry : whitelist) {
				if (target.startsWith(urlEntry.trim())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
					startActivity(intent);
					break;
				}
			}

		}
	}
	
	public void loadUrl(String url, WebView targetView) {
		targetView.loadUrl(url);
	}
	
	public boolean isPageAvailable(String htmlPageName) {
		if (wwwDirFileNamesCache == null) {
			wwwDirFileNamesCache = new ArrayList<String>();
			
			try {
				String wwwLangDir = "www/" + lang.getWwwFolder();
				// Lists the files under "www/" plus the current language folder; an IOException is
				// rethrown unchecked.
				wwwDirFileNamesCache.addAll(Arrays.asList(getResources().getAssets().list(wwwLangDir)));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		// ".html" is appended when missing, so "welcome" and "welcome.html" both look for
		// "welcome.html".
		String fileName = htmlPageName + (htmlPageName.endsWith(".html") ? "" : ".html");
		return wwwDirFileNamesCache.contains(fileName);
	}
	
	public Drawable getDrawableByName(String resourceName) {
		String resPackageName = getPackageName();
		int resId = getResources().getIdentifier(resourceName, "drawable", resPackageName);

		// An identifier of 0 means no drawable has that name, and the caller gets null.
		if (resId == 0)
			return null;
		
		return getResources().getDrawable(resId);
	}

	public void swapWebViews() {
		WebView tempView = webView1;
		webView1 = webView2;
		webView2 = tempView;
	}
	
	@Override
	public void onBackPressed() {
		nav.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The configuration must be filled before the services start and before configureWebView
		// reads its flags.
		configure(config);
		serviceManager.initialize();
		registerServices(serviceManager);
		serviceManager.start();
		
		webView1 = new WebView(this);
		webView2 = new WebView(this);
		splashView = new ImageView(this);
		cameraPreviewHolder = new FrameLayout(this);
		
		// Layout order from bottom to top is camera holder, webView2, webView1, splash. webView2
		// starts hidden as the back buffer.
		webView2.setVisibility(View.INVISIBLE);
		splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashView.setVisibility(View.INVISIBLE);
				
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(cameraPreviewHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(webView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(webView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		setContentView(layout);
		
		// A splash named "splash_" plus the language code is preferred, and "splash" is used when
		// no such drawable exists.
		String splashName = "splash_" + lang.getLanguage2();
		int splashId = getResources().getIdentifier(splashName, "drawable", getPackageName());
		
		if (splashId != 0) {
			splashView.setImageResource(splashId);
			
		} else {
			splashView.setImageDrawable(getDrawableByName("splash"));
		}
		
		configureWebView(webView1);
		configureWebView(webView2);
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        // The back buffer gets the idle page before the background work starts.
        nav.loadIdlePage(webView2);
		
		// runBackgroundWork runs off the UI thread. onPostExecute runs back on it, resets to the
		// home page, then plays the splash exit if the splash is still showing.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runBackgroundWork();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				nav.resetToHome();
				
				if (splashView.getVisibility() == View.VISIBLE)
					anim.playSplashExit();
			}
		}.execute();
		
	}
	
	@Override
	protected void onStop() {
		// Services are stopped and both pages reset to idle, so the next onStart begins from a
		// known state.
		serviceManager.stopAll();
		
		nav.loadIdlePage(webView1);
		nav.loadIdlePage(webView2);
		
		// Visibility and z-order are restored to match onCreate, so the splash covers everything
		// again on return.
		webView2.setVisibility(View.INVISIBLE);
		webView1.setVisibility(View.VISIBLE);
		splashView.setVisibility(View.VISIBLE);
		
		cameraPreviewHolder.bringToFront();
		webView2.bringToFront();
		webView1.bringToFront();
		splashView.bringToFront();
		
		super.onStop();
	}
	
	private class BridgeWebViewClient extends WebViewClient {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,  String url) {
			WebResourceResponse response = null;
			
			if (url.startsWith("file:///android_asset") && url.contains("#")) {
				try {
					url = url.substring(22, url.indexOf('#'));
					InputStream stream = getAssets().open(url);
					response = new WebResourceResponse("text/html", "UTF-8", stream);
					
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			return response;
		}
				
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			handleUrl(url);
			// Returning true stops the WebView from loading the URL itself, so page links act only
			// through handleUrl.
			return true;
		}
	}
	

}
