// The start: the game's part, as a game's Activity does it. ExampleRun runs it under Robolectric.
package com.example.noodlegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvilor.noodlenews.NoodleNewsClient;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is what the client shows its dialogs on and reads the launching intent
        // from.
        NoodleNewsClient.startSession(this, "com.example.noodlegame");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that reach the already running activity go to the client too, not only the
        // launching one.
        NoodleNewsClient.onNewIntent(intent);
    }
}
