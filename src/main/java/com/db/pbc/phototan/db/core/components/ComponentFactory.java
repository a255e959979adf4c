/*
 * Builds the app's preference and consent stores from one shared Android context, creating a fresh
 * PrivacyConsentStore, OnboardingPreferences, PushPreferences or RatePopupCounter on every call,
 * so callers that need a single shared instance must keep the object they get.
 */
package com.db.pbc.phototan.db.core.components;

import android.content.Context;

import com.db.pbc.phototan.db.onboarding.OnboardingPreferences;
import com.db.pbc.phototan.db.privacy.PrivacyConsentStore;
import com.db.pbc.phototan.db.push.PushPreferences;
import com.db.pbc.phototan.db.ratepopup.RatePopupCounter;

public class ComponentFactory {

    /**
     * Kept for the factory's whole lifetime and handed unchanged to every store it creates.
     */
    private final Context context;

    public ComponentFactory(Context context) {
        this.context = context;
    }

    public PrivacyConsentStore createPrivacyConsentStore(){
        return new PrivacyConsentStore(context);
    }

    public OnboardingPreferences createOnboardingPreferences(){
        return new OnboardingPreferences(context);
    }

    public PushPreferences createPushPreferences(){
        return new PushPreferences(context);
    }

    public RatePopupCounter createRatePopupCounter(){
        return new RatePopupCounter(context);
    }
}
