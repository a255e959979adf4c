/*
 * Holds the state for one app-to-app exchange carried by a URL scheme. It keeps the separators
 * used to build the URL, the parameter keys for actions, the success, error and cancel URLs and
 * the secure message, plus the values read for one request. The key strings come from XStrings
 * through a nested constant class and are copied into instance fields when a holder is built, so
 * every new holder starts with the same keys. Lists of supported actions and a white list start
 * empty, and three flags start false.
 */
package sdk.digipass.vasco.com.dpappsframework.core.app2app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sdk.digipass.vasco.com.dpappsframework.core.XStrings;

public class DPApp2AppHolder {
    
    private static final String TAG = "sdk.digipass.vasco.com.dpappsframework.core.app2app.DPApp2AppHolder";
    
    /**
     * Its static fields are filled by method calls, not compile-time constants. They are therefore
     * resolved once, when the nested class is first touched, which happens as the first holder's
     * field initialisers run.
     */
    private static class App2AppConstants {
        
        /**
         * These four are the pieces used to assemble a scheme URL: the suffix after the scheme,
         * the separator before the parameters, the separator between parameters, and the separator
         * between a key and its value.
         */
        public static final String SCHEME_SUFFIX = XStrings.getUrlSchemeSeparator();
        public static final String SCHEME_URL_SEPARATOR = XStrings.getQuestionMark();
        public static final String SCHEME_URL_PARAMETERS_SEPARATOR = XStrings.getParamSeparator();
        public static final String SCHEME_URL_PARAMETERS_KEY_VALUE_SEPARATOR = XStrings.getEqualsSeparator();
        
        /**
         * The nested class is private, so these action keys can be read only from inside
         * DPApp2AppHolder.
         */
        public static final String ACTION_TDS = XStrings.getTdsKey();
        public static final String ACTION_OFFLINE_ACTIVATION = XStrings.getOfflineActivationKey();
        public static final String ACTION_ONLINE_ACTIVATION = XStrings.getOnlineActivationKey();
        public static final String ACTION_APP2APP_SECURE_CHANNEL = XStrings.getApp2AppSecureChannelKey();
        public static final String AUTOLAUNCH_ACTION_APP2APP = XStrings.getApp2AppKey();
        public static final String APP2APP_ACTION_PARAMETER_KEY = XStrings.getApp2AppActionKey();
        public static final String IDENTIFIER = XStrings.getIdentifierKey();
        public static final String AUTHORIZATION_CODE = XStrings.getAuthorizationCodeKey();
        public static final String ACTIVATION_PASSWORD = XStrings.getActivationPasswordKey();
        public static final String SERIAL_NUMBER = XStrings.getSerialNumberLowerKey();
        public static final String ACTIVATION_CODE = XStrings.getActivationCodeKey();
        public static final String ERC = XStrings.getErcKey();
        public static final String USER_ID = XStrings.getUserIdLowerKey();
        public static final String CHALLENGE = XStrings.getChallengeLookupKey();
        public static final String DTF = XStrings.getDtfKey();
        /**
         * These are the keys under which the success, error and cancel URLs and the secure message
         * are found. The matching fields below copy them.
         */
        public static final String X_SUCCESS = XStrings.getXSuccessHeaderName();
        public static final String X_ERROR = XStrings.getXErrorHeaderName();
        public static final String X_CANCEL = XStrings.getXCancelHeaderName();
        public static final String SECURE_MESSAGE = XStrings.getSecureMessageKey();
    }
    
    /**
     * Per-instance copies of the shared constants. Because they are non-final, one holder's values
     * can change without affecting the constants or other holders.
     */
    private String schemeSuffix = App2AppConstants.SCHEME_SUFFIX;
    private String schemeUrlSeparator = App2AppConstants.SCHEME_URL_SEPARATOR;
    private String schemeUrlParametersSeparator = App2AppConstants.SCHEME_URL_PARAMETERS_SEPARATOR;
    private String schemeUrlParametersKeyValueSeparator = App2AppConstants.SCHEME_URL_PARAMETERS_KEY_VALUE_SEPARATOR;
    private String autolaunchActionApp2app = App2AppConstants.AUTOLAUNCH_ACTION_APP2APP;
    private String actionApp2appParameterKey = App2AppConstants.APP2APP_ACTION_PARAMETER_KEY;
    
    private String successURLKey = App2AppConstants.X_SUCCESS;
    private String errorURLKey = App2AppConstants.X_ERROR;
    private String cancelURLKey = App2AppConstants.X_CANCEL;
    private String secureMessageKey = App2AppConstants.SECURE_MESSAGE;
    
    /**
     * Values for the current request. They are null until set and pair with the four key fields
     * above.
     */
    private String successURL;
    private String errorURL;
    private String cancelURL;
    private String secureMessage;
    /**
     * String-to-string parameters, created empty so entries can be added without a null check.
     */
    private HashMap<String, String> extraParams = new HashMap<String, String>();
    
    /**
     * Action names this holder accepts for each launch mode. All start empty, so nothing is
     * accepted until entries are added.
     */
    private List<String> supportedAutolaunchActions = new ArrayList<String>();
    private List<String> supportedApp2AppActions = new ArrayList<String>();
    private List<String> supportedApp2AppSecureChannelActions = new ArrayList<String>();
    /**
     * Also starts empty. It is held separately from the action lists.
     */
    private List<String> whiteList = new ArrayList<String>();
    
    /**
     * Name of the action for the current request, null until it is set.
     */
    private String actionName;
    
    /**
     * Mode flags, all false by default. Nothing in this class makes them exclusive, so more than
     * one can be true at once.
     */
    private boolean isApp2App = false;
    private boolean isAutoLaunch = false;
    private boolean isApp2AppSecureChannel = false;
    
}
