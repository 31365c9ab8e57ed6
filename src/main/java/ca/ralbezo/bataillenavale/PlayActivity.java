/*
 * Play menu where the player picks a solo game, hosting or joining a network game. Each choice
 * sets whether the player moves first and passes the Player, loaded from preferences, to the next
 * screen in a Bundle. Hosting and joining go ahead only when checkConnection reports a connection.
 * onResume resets the button backgrounds and rereads the profile, and Back returns to the main
 * menu.
 */
package ca.ralbezo.bataillenavale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.util.log.Log;

public class PlayActivity extends MyActivity implements View.OnClickListener {

    private static final long serialVersionUID = 1L;
    /**
     * This is the same file name as MenuActivity's PREFS_NAME, so both screens read one profile.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    private Button buttonHostGame;
    private Button buttonJoinGame;
    private Button buttonStartGame;
    private Player currentPlayer;

    @SuppressLint("ResourceAsColor")
    private void applyHoverOnButton(Button b, int buttonId) {
        b.setBackgroundResource(R.drawable.button_hover);
    }

    /**
     * Rebuilt from preferences on every resume, with defaults "player", pirate1 and level 1.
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

        // The handlers ignore their MotionEvent, so null is passed.
        MotionEvent event = null;
        switch (v.getId()) {
            case R.id.button_start_game:
                onTouchStartGame(v, event);
                break;
            case R.id.button_host_game:
                onTouchHostGame(v, event);
                break;
            case R.id.button_join_game:
                onTouchJoinGame(v, event);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the builder that MyActivity.onCreate prepared, so popups on this screen lose
        // that title and icon.
        mAdb = new AlertDialog.Builder(this);

        setContentView(R.layout.play);

        initCurrentPlayer();

        buttonHostGame = (Button) findViewById(R.id.button_host_game);
        buttonHostGame.setOnClickListener(this);

        buttonStartGame = (Button) findViewById(R.id.button_start_game);
        buttonStartGame.setOnClickListener(this);

        buttonJoinGame = (Button) findViewById(R.id.button_join_game);
        buttonJoinGame.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PiratesWriters.ttf");

        buttonHostGame.setTypeface(tf);
        buttonStartGame.setTypeface(tf);
        buttonJoinGame.setTypeface(tf);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a new main menu and closes this screen. Returning true for every key marks
        // all key events as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent openMenuActivity = new Intent("android.intent.action.MENU");
            startActivity(openMenuActivity);
            finish();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the pressed look the tapped button kept when this screen was left, then reloads
        // the profile for the next game.
        removeHoverOnButton(buttonJoinGame, R.id.button_join_game);
        removeHoverOnButton(buttonHostGame, R.id.button_host_game);
        removeHoverOnButton(buttonStartGame, R.id.button_start_game);
        initCurrentPlayer();
    }

    public boolean onTouchHostGame(View v, MotionEvent event) {
        // Without a connection, the toast from checkConnection is the only effect.
        if (checkConnection()) {
            // The host moves first.
            currentPlayer.setMyTurn(true);
            applyHoverOnButton(buttonHostGame, R.id.button_host_game);
            Intent openHostGameActivity = new Intent(this, HostGameActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("currentPlayer", currentPlayer);

            openHostGameActivity.putExtras(b);

            startActivity(openHostGameActivity);
            // Hosting finishes this screen, so Back from the host screen does not return here.
            finish();
        }
        return false;
    }

    public boolean onTouchJoinGame(View v, MotionEvent event) {

        if (checkConnection()) {

            // The joining player does not move first. This screen stays open, so Back from the
            // join list comes back here.
            currentPlayer.setMyTurn(false);
            applyHoverOnButton(buttonJoinGame, R.id.button_join_game);
            Intent openJoinGameActivity = new Intent("android.intent.action.JOINGAME");

            Bundle b = new Bundle();
            b.putSerializable("currentPlayer", currentPlayer);

            openJoinGameActivity.putExtras(b);

            startActivity(openJoinGameActivity);

            // The animation applies to the transition just started.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);

        }
        return false;
    }

    public boolean onTouchStartGame(View v, MotionEvent event) {

        // Solo play skips the connection check and sends the local player as host, with no second
        // player.
        currentPlayer.setMyTurn(true);

        applyHoverOnButton(buttonStartGame, R.id.button_start_game);
        Intent openDeployementActivity = new Intent("android.intent.action.DEPLOYEMENT");

        Bundle b = new Bundle();
        b.putSerializable("gameType", DeployementActivity.GameType.SOLO);
        b.putSerializable("hostPlayer", currentPlayer);

        openDeployementActivity.putExtras(b);

        startActivity(openDeployementActivity);
        finish();
        return false;
    }

    @SuppressLint("ResourceAsColor")
    private void removeHoverOnButton(Button b, int buttonId) {
        b.setBackgroundResource(R.drawable.button);
    }
}
