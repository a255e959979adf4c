/*
 * Shared state and start-up loading for notification holders. The conf constructor copies the
 * storage settings (iteration count, salt, file name) and, when present, the network settings. It
 * then reads any saved state from Storage, so a new holder resumes the notification switch, the
 * identifier, the last sent date and the incoming notifications per category. Saved state is one
 * JSON text under a single key: if it is absent the defaults stay, and if it is malformed the
 * constructor fails with DPAPPSFrameworkException.
 */
package sdk.digipass.vasco.com.dpappsframework.core.notification.toobfuscate;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.XStrings;
import sdk.digipass.vasco.com.dpappsframework.core.network.BaseNetworkConf;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPAuthorizationHeaderDelegate;
import sdk.digipass.vasco.com.dpappsframework.core.network.DPNetworkRequest;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkParser;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.DPNetworkRequestFormatter;
import sdk.digipass.vasco.com.dpappsframework.core.network.protocol.text.TextParser;
import sdk.digipass.vasco.com.dpappsframework.core.notification.DPNotificationHolder;
import sdk.digipass.vasco.com.dpappsframework.core.notification.configuration.DPNotificationHolderConf;
import sdk.digipass.vasco.com.dpappsframework.core.storage.Storage;

public abstract class DPNotificationHolderAbstract
        implements DPNotificationHolder
{
    /**
     * JSON key names for the stored state, all read from XStrings once when the class is
     * initialized.
     */
    private static final String JSON_CATEGORY_LIST = XStrings.getCategListKey();
    private static final String JSON_CATEGORY_NAME = XStrings.getCategNameKey();
    private static final String JSON_INCOMING_NOTIFICATIONS = XStrings.getIncomingNotifsKey();
    private static final String JSON_LAST_SENT_DATE = XStrings.getLastSentDateKey();

    private static final String JSON_NOTIFICATION_HOLDER = XStrings.getNotifHolderKey();
    private static final String JSON_USE_NOTIFICATION = XStrings.getUseNotificationKey();
    private static final String JSON_VASCO_NOTIFICATION_IDENTIFIER = XStrings.getNotifIdentifierKey();
    protected static final String defaultTag = XStrings.getDefaultKey();
    private String fileName;
    private int iterationCount;
    protected Date lastSentDate;
    protected DPAuthorizationHeaderDelegate authorizationHeaderDelegate;

    /**
     * Maps a category name to its notification strings in stored order; loading replaces the whole
     * map rather than merging into it.
     */
    protected Map<String, List<String>> incomingNotifications = new HashMap<>();

    protected DPNetworkRequestFormatter requestFormatter;

    private String salt;

    /**
     * TextParser by default, but the conf constructor assigns conf.getParser() even when that
     * returns null.
     */
    protected DPNetworkParser parser = new TextParser();

    protected DPNetworkRequest.RequestType requestType;

    protected String url;

    protected boolean useNotification = false;

    protected String vascoNotificationIdentifier;
    /**
     * Defaults to 60 and is replaced by the network conf's timeout when a network conf is given.
     */
    protected int timeout = 60;

    /**
     * Leaves every field at its default and loads no stored state.
     */
    protected DPNotificationHolderAbstract() {

    }

    protected DPNotificationHolderAbstract(DPNotificationHolderConf conf) throws DPAPPSFrameworkException {
        iterationCount = conf.getIterationCount();
        salt = conf.getSalt();
        fileName = conf.getFileName();

        // Without a network conf, timeout stays 60 and requestType and url stay null.
        BaseNetworkConf networkConf = conf.getNetworkConf();
        if (networkConf != null) {
            this.timeout = networkConf.getTimeout();
            this.requestType = networkConf.getRequestType();
            this.url = networkConf.getServerUrl();
        }
        parser = conf.getParser();

        requestFormatter = conf.getRequestFormatter();
        authorizationHeaderDelegate = conf.getAuthorizationHeaderDelegate();

        // Must run last, because Storage is opened with the iteration count, salt and file name
        // assigned above.
        loadStoredState();
    }

    /**
     * Load stored state.
     *
     * @throws DPAPPSFrameworkException
     */
    private void loadStoredState() throws DPAPPSFrameworkException {
        try {
            Storage storage = new Storage(iterationCount, salt, fileName);
            // State is read only when tryGetString reports the key; otherwise the holder keeps its
            // defaults.
            if (storage.tryGetString(JSON_NOTIFICATION_HOLDER)) {
                String storedStateText = storage.getString(JSON_NOTIFICATION_HOLDER);
                JSONObject state = new JSONObject(storedStateText);
                parseStoredState(state);
            }
        }
        catch (JSONException e) {
            // JSON that is malformed or lacks a required key is wrapped with error code -15101.
            throw new DPAPPSFrameworkException(-15101, e);
        }
    }

    // parses the object from json
    private void parseStoredState(JSONObject jsonObject) throws JSONException {
        // The use-notification flag and the incoming list are required: if either key is absent,
        // getBoolean or getJSONArray throws JSONException. The identifier and the last sent date
        // are optional.
        useNotification = jsonObject.getBoolean(JSON_USE_NOTIFICATION);

        if (jsonObject.has(JSON_VASCO_NOTIFICATION_IDENTIFIER)) {
            vascoNotificationIdentifier = jsonObject.getString(JSON_VASCO_NOTIFICATION_IDENTIFIER);
        }

        if (jsonObject.has(JSON_LAST_SENT_DATE)) {
            // The date is stored as epoch milliseconds; for example, 0 becomes the Unix epoch.
            long lastSendDateMillis = jsonObject.getLong(JSON_LAST_SENT_DATE);
            lastSentDate = new Date(lastSendDateMillis);
        }

        // Example: an entry with category name a and list [x, y] gives the map entry a -> [x, y].
        // If a category name repeats, the later entry wins, because put replaces the earlier one.
        JSONArray incomingNotificationsList = jsonObject.getJSONArray(JSON_INCOMING_NOTIFICATIONS);
        incomingNotifications = new HashMap<>();
        for (int i = 0; i < incomingNotificationsList.length(); ++i) {
            JSONObject categoryObj = incomingNotificationsList.getJSONObject(i);
            String categoryName = categoryObj.getString(JSON_CATEGORY_NAME);
            JSONArray categoryContent = categoryObj.getJSONArray(JSON_CATEGORY_LIST);
            List<String> categoryList = new LinkedList<>();
            for (int j = 0; j < categoryContent.length(); ++j) {
                categoryList.add(categoryContent.getString(j));
            }
            incomingNotifications.put(categoryName, categoryList);
        }
    }


    @Override
    public void setUseNotification(boolean useNotification) {
        // Only updates the in-memory flag; this method does not write the value to storage.
        this.useNotification = useNotification;
    }
}
