/*
 * Declares the contract that every news client implements, together with shared key name constants
 * and a result code enum that maps to ints. NoodleNewsClient forwards its static calls to one
 * implementation of this interface. A method added here must also be added to the fallback client
 * there, or that class no longer compiles.
 */
package com.obvilor.noodlenews;

import android.content.Intent;

import com.obvilor.noodlenews.promotion.Creative;

public interface INoodleNewsBaseClient {
    /**
     * Interface fields are implicitly public, static and final, so these keys are shared constants
     * for every implementation.
     */
    static final String PUSH_TOKEN_KEY = "push_token";
    static final String UUID_KEY = "id";
    static final String ADID_KEY = "advertising_id";
    static final String AD_TRACKING_KEY = "advertising_limit_tracking";
    static final String COUNTRY_CODE_KEY = "country";
    static final String LANGUAGE_CODE_KEY = "language";
    static final String SUPPORT_IDENTIFIER = "support_id";
    static final String CAMPAIGNS_KEY = "campaigns";
    static final String GAMELIST_KEY = "games";
    /**
     * Holds the same value as GAMELIST_KEY, so the two constants are interchangeable wherever a
     * key string is compared.
     */
    static final String INSTALLEDGAMES_KEY = "games";
    static final String GAME_DETAILS_KEY = "game_details";
    static final String SUPPORT_RESPONSES = "support_responses";

    /**
     * Result codes carried as ints: getValue gives 0 for GOOD and -1 for BAD.
     */
    enum NativeResult{
        GOOD(0),
        BAD(-1);

        protected int value;

        NativeResult(int value){
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }

    public void startSession();

    public void hitNativeCreative(int campaignId);

    public void dismissedNativeCreative(int campaignId);

    public void acknowledgeSupportResponse(int supportId);

    public void onNewIntent(Intent intent);

    public void setDelegate(INoodleNewsClientDelegate aDelegate);

    public void showCreative();

    public void showCreative(boolean showControls);

    public void showMoreGames();

    /**
     * The overloads narrow the check by creative type, by whether full-screen controls apply, or
     * by both.
     */
    public boolean hasPendingCreative();

    public boolean hasPendingCreative(Creative.Type type);

    public boolean hasPendingCreative(boolean fullScreenControls);

    public boolean hasPendingCreative(Creative.Type type, boolean fullScreenControls);

    public boolean hasPushCampaign();

    public boolean showPushCampaign();

    public String getSupportIdentifier();

    public int getSupportResponseID();

    public String getSupportResponseContent(int responseId);

    public int availableCampaignCount();

    public String getNativeCreative();

    public String getNativeCreative(boolean interstitial);
}
