/*
 * Main menu: it reads the player profile from shared preferences and routes to the play screen,
 * the settings screen or out of the app. Clicks funnel through onClick into onTouchPlay and
 * onTouchSettings, which mark the pressed button and start the next activity by intent action.
 * onResume undoes the pressed look and rereads the profile, so changes made in settings appear
 * when the user comes back.
 */
package ca.ralbezo.bataillenavale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.util.log.Log;

public class MenuActivity extends Activity implements View.OnClickListener {
    /**
     * This is the same preferences file name as PlayActivity's, so both screens read one profile.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    private Button buttonPlay;
    private Button buttonSettings;
    private Button buttonQuit;
    private Player currentPlayer;

    private void applyHoverOnButton(Button b, int buttonId) {
        b.setBackgroundResource(R.drawable.button_hover);
    }

    /**
     * Missing keys fall back to "player", pirate1 and level 1. The level is applied after
     * construction through setLevel.
     */
    public void initCurrentPlayer() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String username = settings.getString("username", "player");
        int avatarId = settings.getInt("avatarId", R.drawable.pirate1);
        int level = settings.getInt("level", 1);

        currentPlayer = new Player(username, avatarId, false, 1);
        currentPlayer.setLevel(level);
        Log.i("initCurrentPlayer", "Current Player : " + currentPlayer);

    }

    @Override
    public void onClick(View v) {

        // The touch handlers take a MotionEvent they never read, so null is passed.
        MotionEvent event = null;
        switch (v.getId()) {
            case R.id.button_play:
                onTouchPlay(v, event);
                break;

            case R.id.button_settings:
                onTouchSettings(v, event);
                break;

            case R.id.button_quit:
                applyHoverOnButton(buttonQuit, R.id.button_quit);
                Log.i("onClick", "Quit !");
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu);

        initCurrentPlayer();

        buttonPlay = (Button) findViewById(R.id.button_play);
        buttonPlay.setOnClickListener(this);

        buttonSettings = (Button) findViewById(R.id.button_settings);
        buttonSettings.setOnClickListener(this);

        buttonQuit = (Button) findViewById(R.id.button_quit);
        buttonQuit.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PiratesWriters.ttf");

        buttonPlay.setTextColor(Color.WHITE);
        buttonSettings.setTextColor(Color.WHITE);
        buttonQuit.setTextColor(Color.WHITE);

        buttonPlay.setTypeface(tf);
        buttonSettings.setTypeface(tf);
        buttonQuit.setTypeface(tf);
        
        buttonPlay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        buttonPlay.invalidate();
        

    }

    /**
     * Any key, Back included, closes the menu. Returning false reports the event as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pressed background left by the last click before the menu is seen again.
        removeHoverOnButton(buttonSettings, R.id.button_settings);
        removeHoverOnButton(buttonPlay, R.id.button_start_game);
        removeHoverOnButton(buttonQuit, R.id.button_quit);
        initCurrentPlayer();

    }

    public boolean onTouchPlay(View v, MotionEvent event) {

        applyHoverOnButton(buttonPlay, R.id.button_play);
        Intent openMenuActivity = new Intent("android.intent.action.PLAY");
        startActivity(openMenuActivity);
        // The menu finishes when play opens; PlayActivity's Back handler starts a new menu by
        // intent.
        finish();

        return false;
    }

    public boolean onTouchSettings(View v, MotionEvent event) {
        applyHoverOnButton(buttonSettings, R.id.button_settings);
        Intent openSettingActivity = new Intent("android.intent.action.SETTING");
        Bundle b = new Bundle();
        // Settings receives the current player. The menu stays in the back stack, so Back returns
        // here and onResume reloads the profile.
        b.putSerializable("currentPlayer", currentPlayer);

        openSettingActivity.putExtras(b);
        startActivity(openSettingActivity);
        return false;
    }

    private void removeHoverOnButton(Button b, int buttonId) {
        b.setBackgroundResource(R.drawable.button);
    }
}
