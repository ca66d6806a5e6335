/*
 * A creative that the game renders itself from its JSON data object. show draws nothing; instead
 * the game reports the outcome through showed, which starts and then finishes the view in one
 * call.
 */
package com.obvilor.noodlenews.promotion;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCreative extends Creative {
    public static final String TAG = "[NN]NativeCreative";
    public final JSONObject data;
    public final String positiveText, negativeText;

    /**
     * Adds this creative's id under "nnid" to the data object. order Integer.MAX_VALUE sorts it
     * after every creative with a lower order.
     */
    public NativeCreative(Campaign c, JSONObject data) throws JSONException {
        super(Type.NATIVE, c, data);
        this.positiveText = data.getString("positive_text");
        this.negativeText = data.getString("negative_text");
        this.data = data.getJSONObject("data");
        this.data.put("nnid", this.id);
        // The game names the campaign back in hitNativeCreative / dismissedNativeCreative.
        this.data.put("campaign_id", c.id);
        this.order = Integer.MAX_VALUE;
    }

    public boolean isReady() {
        return true;
    }

    public void show(Activity a) { }

    public void showed(boolean positive, Activity a) {
        // A null Bundle makes startShow only create the View, which the action call below then
        // finishes and clears.
        startShow(a, null);
        if(positive) {
            Creative.doPositiveAction(this.campaign.id, this.id, a);
        } else {
            Creative.doNegativeAction(this.campaign.id, this.id);
        }
    }
}
