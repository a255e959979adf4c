package com.db.pbc.phototan.db.security.session;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import sdk.digipass.vasco.com.dpappsframework.core.DPAPPSFrameworkException;
import sdk.digipass.vasco.com.dpappsframework.core.DPApplicationContext;

/**
 * Keeps the bearer token of the backend session in the default preferences, under the key that
 * AuthTokenCleaner removes when the application starts. It reaches them through the framework's
 * context, so it works only once the framework is set up.
 */
public final class SessionStore {

    private static final String PREF_AUTH_TOKEN = "pref_auth_token";

    private static final SessionStore INSTANCE = new SessionStore();

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() throws DPAPPSFrameworkException {
        return PreferenceManager.getDefaultSharedPreferences(DPApplicationContext.getInstance().getContext());
    }

    /**
     * Returns null when no token is stored.
     */
    public String getToken() throws DPAPPSFrameworkException {
        return preferences().getString(PREF_AUTH_TOKEN, null);
    }

    public void setToken(String token) throws DPAPPSFrameworkException {
        preferences().edit().putString(PREF_AUTH_TOKEN, token).apply();
    }

    public void clear() throws DPAPPSFrameworkException {
        preferences().edit().remove(PREF_AUTH_TOKEN).apply();
    }
}
