/*
 * Keeps a history of page URLs, newest at index 0, and turns the top entry into an asset URL
 * inside the localised www folder each time it changes. Forward and back moves swap the two web
 * views and run a directional animation, while reloads load in place. Each page reports through
 * updateNavigationState whether it handles the back key and whether it is a root page; this
 * decides whether back goes to the page, pops the history or finishes the activity. lock() blocks
 * the user-triggered moves until unlock().
 */
package com.cyvevex.webviewframework.views;

import android.webkit.WebView;

import com.cyvevex.webviewframework.utils.JSONParser;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for maintaining the web page history and navigation in the app. It
 * provides back, forward and reload navigation methods. Also triggers the
 * transition animation between two web pages.
 */
public class DelegateNavigation {

  private final BridgeActivity activity;

  private final List<String> history;
  private final Set<String> rootPages;
  private NavigationDirection direction;
  private boolean backHooked;
  private boolean locked;

  public DelegateNavigation(BridgeActivity activity) {
    this.activity = activity;
    history = new LinkedList<String>();
    rootPages = new HashSet<String>();
    direction = NavigationDirection.RELOAD;
  }

  /**
   * Splits only on the first "?": "detail?id=5&x=1" resolves page "detail" and loads
   * <folder>/<resolved>.html#id=5&x=1, passing the query to the page as a fragment. History must
   * not be empty.
   */
  private void loadCurrentPage() {
    String url = history.get(0);
    String[] split = url.split("\\?", 2);
    String callback = split[0];
    String navBody = split.length > 1 ? split[1] : "";
    String lang2 = activity.resolvePageName(callback);
    String jsUrl = "file:///android_asset/www/" + activity.lang.getWwwFolder() + "/" + lang2 + ".html" + "#" + navBody;
    // Cleared on every load, so each new page must report again through updateNavigationState to
    // receive back presses.
    backHooked = false;
    if (direction == NavigationDirection.RELOAD) {
      activity.loadUrl(jsUrl, activity.webView1);
    } else {
      // The swap comes first, and the new page still loads into webView1, whichever view that
      // field now holds.
      activity.swapWebViews();
      activity.loadUrl(jsUrl, activity.webView1);
      activity.anim.animate(direction);
    }
  }

  public void lock() {
    locked = true;
  }

  /**
   * Falls back to about:blank when the configured PAGE_IDLE page is not available.
   */
  public void loadIdlePage(WebView wv) {
    String page = activity.config.getString("PAGE_IDLE");
    String url;
    if (activity.isPageAvailable(page)) {
      url = "file:///android_asset/www/" + activity.lang.getWwwFolder() + "/" + page + ".html";
    } else {
      url = "about:blank";
    }
    activity.loadUrl(url, wv);
  }

  /**
   * Ignored while locked; running services are cancelled before the new URL is pushed.
   */
  public void navigateForward(String url) {
    if (!locked) {
      activity.serviceManager.cancelAll();
      direction = NavigationDirection.FORWARD;
      history.add(0, url);
      loadCurrentPage();
    }
  }

  public void unlock() {
    locked = false;
  }

  /**
   * Unlike resetToHome, this pushes a new history entry, so back returns to the entry below it.
   */
  public void navigateReload(String url) {
    if (!locked) {
      activity.serviceManager.cancelAll();
      direction = NavigationDirection.RELOAD;
      history.add(0, url);
      loadCurrentPage();
    }
  }

  /**
   * Not blocked by the lock; rebuilds the history with only the start URL.
   */
  public void resetToHome() {
    history.clear();
    history.add(activity.getStartUrl());
    direction = NavigationDirection.RELOAD;
    loadCurrentPage();
  }

  /**
   * Both keys must hold booleans; a missing key gives null, and unboxing it throws.
   */
  public void updateNavigationState(String json) {
    // Parse data
    Map<String, Object> data = JSONParser.parse(json);
    // Update
    backHooked = (Boolean) data.get("isBackHooked");
    boolean isRoot = (Boolean) data.get("isRoot");
    if (isRoot) {
      // Add to root pages
      rootPages.add(history.get(0));
    }
  }

  public void navigateBack() {
    if (!locked) {
      activity.serviceManager.cancelAll();
      // Finishes the activity when nothing is left to pop or the current URL was reported as a
      // root page.
      if (history.size() == 1 || rootPages.contains(history.get(0))) {
        activity.finish();
      } else {
        direction = NavigationDirection.BACKWARD;
        history.remove(0);
        loadCurrentPage();
      }
    }
  }

  /**
   * Like resetToHome, but ignored while locked and animated as a backward move.
   */
  public void returnHome() {
    if (!locked) {
      activity.serviceManager.cancelAll();
      history.clear();
      history.add(activity.getStartUrl());
      direction = NavigationDirection.BACKWARD;
      loadCurrentPage();
    }
  }

  public void reloadCurrent() {
    direction = NavigationDirection.RELOAD;
    loadCurrentPage();
  }

  /**
   * A hooked page receives the key through its JavaScript bridge and handles navigation itself.
   */
  public void onBackPressed() {
    // Notify the page
    if (backHooked) {
      activity.loadUrl("javascript:$bridge._onNativeBackKeyPressed()", activity.webView1);
    } else {
      navigateBack();
    }
  }

  public static enum NavigationDirection {
    FORWARD, BACKWARD, RELOAD;
  }

}
