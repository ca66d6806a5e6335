/*
 * Builds a campaign from its JSON object: the id, then one creative per entry of the creatives
 * array, each made by the class for its type, and finally sorts them. Any missing field throws
 * JSONException, and then no campaign is made.
 */
package com.obvilor.noodlenews.promotion;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    public static final String TAG = "[NN]Campaign";
    public final int id;
    /** Sorted by Creative.compareTo: the lowest order first. */
    public final List<Creative> creatives = new ArrayList<Creative>();

    public Campaign(JSONObject data, ImageLoader imageLoader) throws JSONException {
        this.id = data.getInt("id");
        JSONArray list = data.getJSONArray("creatives");
        for (int i = 0; i < list.length(); i++) {
            JSONObject creative = list.getJSONObject(i);
            switch (Creative.Type.fromString(creative.getString("type"))) {
                case TEXT: creatives.add(new TextCreative(this, creative)); break;
                case IMAGE: creatives.add(new ImageCreative(this, creative, imageLoader)); break;
                case VIDEO: creatives.add(new VideoCreative(this, creative)); break;
                case NATIVE: creatives.add(new NativeCreative(this, creative)); break;
                default: break; // a type this client does not know is left out
            }
        }
        // Sorting here lets nativeCreativeShowed and pushedCreative take their first match as the
        // lowest order.
        Collections.sort(creatives);
    }

    /**
     * Returns the first creative with the id, or null.
     */
    public Creative getCreativeById(int creativeId) {
        for (Creative creative : creatives) {
            if (creative.id == creativeId) {
                return creative;
            }
        }
        return null;
    }
}
