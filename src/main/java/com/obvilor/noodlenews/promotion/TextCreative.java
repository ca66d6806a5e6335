/*
 * A text creative, always ready because its content comes whole with the session answer. show puts
 * the text into the arguments of a TextFragment, which shows it in an AlertDialog. The positive
 * button calls positiveClicked and the negative button aborts the view.
 */
package com.obvilor.noodlenews.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class TextCreative extends Creative {
    public static final String TAG = "[NN]TextCreative";
    public final String text;

    public TextCreative(Campaign c, JSONObject data) throws JSONException {
        super(Type.TEXT, c, data);
        this.text = data.getString("text");
        // order is the value that Campaign's sort and nextCreative compare.
        this.order = data.getInt("order");
    }

    public boolean isReady() {
        return true;
    }

    public void show(Activity a) {
        Bundle b = new Bundle();
        b.putString("text", text);
        startShow(a, b, new TextFragment());
    }

    public static class TextFragment extends CreativeFragment {
        /**
         * positiveText and negativeText are inherited from CreativeFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null button text leaves that button out.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString("text"))
                    .setPositiveButton(positiveText, (dialog, which) -> positiveClicked())
                    .setNegativeButton(negativeText, (dialog, which) -> abortView())
                    .create();
        }
    }
}
