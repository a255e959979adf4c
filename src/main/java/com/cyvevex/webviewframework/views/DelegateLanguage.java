/*
 * Picks the localised web-content folder. The device language code selects a www-<code> folder
 * under the assets' www directory, falling back to www-default, and both values are computed once
 * and then cached.
 */
package com.cyvevex.webviewframework.views;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Manages language-related information such as current language and path to the
 * localised www folder.
 */
public class DelegateLanguage {

  public DelegateLanguage(BridgeActivity activity) {
    this.activity = activity;
  }

  private final BridgeActivity activity;

  private String language;
  private String wwwFolder;

  /**
   * Lower-cased with Locale.US so the result does not depend on the default locale's case rules.
   */
  public String getLanguage2() {
    if (language == null) {
      language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }
    return language;
  }

  public String getWwwFolder() {
    if (wwwFolder == null) {
      String lg2 = getLanguage2();
      String folder = "www-" + lg2;
      List<String> avail;
      try {
        // An unreadable asset directory is rethrown as a RuntimeException rather than treated as a
        // missing folder.
        avail = Arrays.asList(activity.getResources().getAssets().list("www"));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      if (!avail.contains(folder)) {
        folder = "www-default";
      }
      wwwFolder = folder;
    }
    return wwwFolder;
  }

}
