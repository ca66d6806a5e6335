/*
 * Models a promotional creative parsed from campaign JSON, plus the dialog fragments that display
 * it. A subclass calls startShow, which fills a Bundle with ids and button texts and creates the
 * creative's View record. The fragment reads those values back, and its button and cancel
 * callbacks look the creative up again through NoodleNewsClient by campaign and creative id. The
 * static do*Action methods then finish or abort that View and clear the field. So the View field
 * is set only between startShow and the first positive, negative or abort call.
 */
package com.obvilor.noodlenews.promotion;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;

import com.obvilor.noodlenews.NoodleNewsClient;
import com.obvilor.noodlenews.R;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creatives sort by ascending order through compareTo. The fields id, type and campaign are fixed
 * at construction, while order, viewCount and some texts stay writable.
 */
abstract public class Creative implements Comparable<Creative> {
    public static final String TAG = "[NN]Creative";
    /**
     * Each constant carries the key string used in campaign JSON, and toString returns that key,
     * so fromString(t.toString()) gives back t.
     */
    public enum Type {
        TEXT("textalert_creative"),
        IMAGE("image_creative"),
        VIDEO("video_creative"),
        NATIVE("native_creative"),
        UNKNOWN("unknown_creative");

        private String key;

        Type(String key) {
            this.key = key;
        }

        /**
         * Does a linear scan over all constants. Any unmatched string maps to UNKNOWN, including
         * null, since key.equals(null) is false. For example, "image_creative" gives IMAGE and
         * "banner" gives UNKNOWN.
         */
        public static Type fromString(String str) {
            for(Type t : EnumSet.allOf(Type.class)) {
                if(t.key.equals(str)) {
                    return t;
                }
            }
            return UNKNOWN;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * A token whose constructor is private, so only code inside Creative can create one. The
     * shared instance below is passed to NoodleNewsClient.internal to reach the client's campaign
     * lookup.
     */
    public static class InternalKey {
        private InternalKey() { }
    }
    static protected InternalKey key = new InternalKey();

    public final Campaign campaign;
    public final int id;
    public final Type type;
    /**
     * Sort key used by compareTo; subclasses set it, for example NativeCreative uses
     * Integer.MAX_VALUE.
     */
    public int order;
    /**
     * Read by hasBeenViewed, which treats any count above zero as viewed.
     */
    public int viewCount;
    /**
     * Set by startShow, and cleared by the first positive, negative or abort call after finishing
     * or aborting it.
     */
    private View view;
    private final boolean branded;
    private final boolean persistent;
    public final String positiveText;
    public String positiveAction;
    public String negativeText;

    /**
     * getInt, getBoolean and getString throw JSONException when a key is missing, so id, branded,
     * persistent and all three button keys are required. The literal string "null", which
     * getString yields for a JSON null, becomes a real null for positiveAction and negativeText.
     * That lets the browser launch and the negative button be skipped.
     */
    public Creative(Type type, Campaign campaign, JSONObject data) throws JSONException {
        this.type = type;
        this.campaign = campaign;
        this.id = data.getInt("id");
        this.branded = data.getBoolean("branded");
        this.persistent = data.getBoolean("persistent");

        this.positiveAction = data.getString("positive_action");
        if(this.positiveAction.equals("null")) {
            this.positiveAction = null;
        }
        this.positiveText = data.getString("positive_text");
        this.negativeText = data.getString("negative_text");
        if(this.negativeText.equals("null")) {
            this.negativeText = null;
        }

        viewCount = 0;
    }

    public boolean hasBeenViewed() {
        return viewCount > 0;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public abstract boolean isReady();
    public abstract void show(Activity a);

    /**
     * When b is non-null, copies the ids, branding flag and button texts into it under the keys
     * CreativeFragment reads back. It always creates a fresh View, so a later action call has one
     * to finish.
     */
    protected void startShow(Activity activity, Bundle b) {
        if(b != null) {
            b.putInt("creative_id", id);
            b.putInt("campaign_id", campaign.id);
            b.putBoolean("branded", branded);
            b.putString("positive_text", positiveText);
            b.putString("negative_text", negativeText);
        }

        view = new View(this);
    }

    /** Starts the show and shows its fragment with the filled Bundle as arguments. */
    protected void startShow(Activity activity, Bundle b, DialogFragment fragment) {
        // With a CreativeFragment, b must be non-null here, because its setArguments reads values
        // straight from the Bundle.
        startShow(activity, b);
        fragment.setArguments(b);
        fragment.show(activity.getFragmentManager(), TAG);
    }

    /**
     * Resolves the creative by campaign id, then by creative id. If either lookup yields null, the
     * resulting NullPointerException is caught and the action is dropped; the same happens to one
     * thrown by the overload below.
     */
    protected static void doPositiveAction(int campaignId, int creativeId, Activity a) {
        try {
            Creative c = NoodleNewsClient.internal(key).getCampaignById(campaignId).getCreativeById(creativeId);
            doPositiveAction(c, a);
        } catch (NullPointerException e) { }
    }

    /**
     * Opens positiveAction with an ACTION_VIEW intent when one is set, then finishes the View as
     * POSITIVE and clears it. The View is finished even when there is no action URL.
     */
    protected static void doPositiveAction(Creative c, Activity a) {
        if(c != null) {
            if(c.positiveAction != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.positiveAction));
                try {
                    a.startActivity(browserIntent);
                } catch (NullPointerException e) { }
            }
            c.view.finish(View.Action.POSITIVE);
            c.view = null;
        }
    }

    /**
     * Uses the same lookup as the positive variant, but needs no Activity since nothing is
     * launched.
     */
    protected static void doNegativeAction(int campaignId, int creativeId) {
        try {
            Creative c = NoodleNewsClient.internal(key).getCampaignById(campaignId).getCreativeById(creativeId);
            doNegativeAction(c);
        } catch (NullPointerException e) { }
    }

    protected static void doNegativeAction(Creative c) {
        if(c != null) {
            c.view.finish(View.Action.NEGATIVE);
            c.view = null;
        }
    }

    protected static void doAbortView(int campaignId, int creativeId) {
        try {
            Creative c = NoodleNewsClient.internal(key).getCampaignById(campaignId).getCreativeById(creativeId);
            doAbortView(c);
        } catch (NullPointerException e) { }
    }

    /**
     * Aborts rather than finishes the View, for closes that are not a negative answer, then clears
     * it.
     */
    protected static void doAbortView(Creative c) {
        if(c != null) {
            c.view.abort();
            c.view = null;
        }
    }

    //START DialogFragment
    public static class CreativeFragment extends DialogFragment {
        /**
         * These stay at -1 until setArguments or parseBundle fills them, so an unset fragment
         * looks up campaign -1.
         */
        int creativeId, campaignId;
        boolean branded;
        String positiveText, negativeText;

        public CreativeFragment() {
            campaignId = -1;
            creativeId = -1;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoodleNewsDialog);
        }

        /**
         * Captures the values as soon as arguments are given, before onCreate. It still passes the
         * Bundle to super so the framework keeps it with the fragment.
         */
        @Override
        public void setArguments(Bundle data) {
            creativeId = data.getInt("creative_id");
            campaignId = data.getInt("campaign_id");
            branded = data.getBoolean("branded");
            positiveText = data.getString("positive_text");
            negativeText = data.getString("negative_text");
            super.setArguments(data);
        }

        /**
         * Restores the same fields from a saved-state Bundle, using the keys that
         * onSaveInstanceState writes.
         */
        protected void parseBundle(Bundle data) {
            campaignId = data.getInt("campaign_id");
            creativeId = data.getInt("creative_id");
            branded = data.getBoolean("branded");
            positiveText = data.getString("positive_text");
            negativeText = data.getString("negative_text");
        }

        /**
         * Writes the fields under the argument keys, so a recreated fragment can still look its
         * creative up by id.
         */
        @Override
        public void onSaveInstanceState(Bundle data) {
            data.putInt("creative_id", creativeId);
            data.putInt("campaign_id", campaignId);
            data.putBoolean("branded", branded);
            data.putString("positive_text", positiveText);
            data.putString("negative_text", negativeText);
            super.onSaveInstanceState(data);
        }

        /**
         * Runs the action while getActivity is still available, then dismisses.
         */
        protected void positiveClicked() {
            Creative.doPositiveAction(campaignId, creativeId, getActivity());
            getDialog().dismiss();
        }

        /**
         * dismiss does not raise onCancel, so this path ends in an abort rather than a negative
         * finish.
         */
        protected void abortView() {
            getDialog().dismiss();
            Creative.doAbortView(campaignId, creativeId);
        }

        /**
         * Cancels, such as a back press or a touch outside, are recorded as a negative answer.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            Creative.doNegativeAction(campaignId, creativeId);
        }
    }

    public static class VisualCreativeFragment extends CreativeFragment {
        /**
         * Remembers which of the two visual slots setupDialog kept.
         */
        int selectedVisualId = -1;

        /**
         * Inflates the shared visual layout and keeps one slot: R.id.news_image hides news_video,
         * and any other id hides news_image. A button whose text is null is disabled and hidden.
         * The close and negative buttons both call abortView, so only a cancel gives a negative
         * finish.
         */
        public android.view.View setupDialog(LayoutInflater inflater, final int visualId) {
            android.view.View rootView = inflater.inflate(R.layout.news_visual_layout, null);

            selectedVisualId = visualId;
            int hideId = visualId == R.id.news_image ? R.id.news_video : R.id.news_image;
            rootView.findViewById(hideId).setVisibility(android.view.View.GONE);
            ImageButton closeButton = rootView.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    abortView();
                }
            });

            Button positiveButton = rootView.findViewById(R.id.positive_button);
            if(positiveText == null) {
                positiveButton.setEnabled(false);
                positiveButton.setVisibility(android.view.View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        positiveClicked();
                    }
                });
            }

            Button negativeButton = rootView.findViewById(R.id.negative_button);
            if(negativeText == null) {
                negativeButton.setEnabled(false);
                negativeButton.setVisibility(android.view.View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        abortView();
                    }
                });
            }

            return rootView;
        }

        /**
         * Branded creatives lose the close button and keep the top and bottom bars; unbranded ones
         * lose both bars and keep the close button. Call it on the view returned by setupDialog.
         */
        public void applyBranding(android.view.View rootView) {
            if(branded) {
                ImageButton button = rootView.findViewById(R.id.close_button);
                button.setVisibility(android.view.View.GONE);
            } else {
                rootView.findViewById(R.id.branded_top_bar).setVisibility(android.view.View.GONE);
                rootView.findViewById(R.id.branded_bottom_bar).setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Sorts by ascending order. With orders 1 and 3 this returns -2, so the creative with order 1
     * comes first.
     */
    @Override
    public int compareTo(Creative another) {
        return this.order - another.order;
    }
}
