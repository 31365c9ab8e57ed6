/*
 * Lets the player choose how to host a game. Local Wi-Fi and Bluetooth each highlight their button
 * and, once checkConnection passes, make the player the first to play. They then open
 * DeployementActivity with the game type and player under "gameType" and "hostPlayer" and close
 * this screen. The online button only shows its highlight.
 */
package ca.ralbezo.bataillenavale;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.util.log.Log;

public class HostGameActivity extends MyActivity implements OnClickListener {

	private Button buttonOnline;
	private Button buttonLocalWifi;
	private Button buttonBluetooth;
    private Player currentPlayer;

	/**
	 * The highlight marks the chosen option until onResume restores the plain background.
	 */
	private void applyHoverOnButton(Button button, int id) {
		button.setBackgroundResource(R.drawable.button_hover);
	}

	/**
	 * Sends each button tap to its handler. The handlers never read the event, so null is passed.
	 */
	public void onClick(View v) {
		MotionEvent event = null;
		switch (v.getId()) {
		case R.id.button_hostgame_online:
			onTouchOnline(v, event);
			break;

		case R.id.button_hostgame_wifi:
			onTouchLocalWifi(v, event);
			break;

		case R.id.button_hostgame_bluetooth:
			onTouchBluetooth(v, event);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostgame);
        // The starting intent must carry a Player under "currentPlayer"; getExtras() returns null
        // when no extras were set.
        currentPlayer = (Player) getIntent().getExtras().getSerializable("currentPlayer");
        
		buttonOnline = (Button) findViewById(R.id.button_hostgame_online);
		buttonOnline.setOnClickListener(this);

		buttonLocalWifi = (Button) findViewById(R.id.button_hostgame_wifi);
		buttonLocalWifi.setOnClickListener(this);
		
		buttonBluetooth = (Button) findViewById(R.id.button_hostgame_bluetooth);
		buttonBluetooth.setOnClickListener(this);

        // Loads the custom font from the app's assets and applies it to all three buttons.
        Typeface tf = Typeface.createFromAsset(
        	    getAssets(),
        	    "fonts/PiratesWriters.ttf");

        buttonOnline.setTextColor(Color.WHITE);
        buttonLocalWifi.setTextColor(Color.WHITE);
        buttonBluetooth.setTextColor(Color.WHITE);
        
        buttonOnline.setTypeface(tf);
        buttonLocalWifi.setTypeface(tf);
        buttonBluetooth.setTypeface(tf);
        
		buttonOnline.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		buttonOnline.invalidate();

	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		removeHoverOnButton(buttonLocalWifi, R.id.button_hostgame_online);
		removeHoverOnButton(buttonOnline, R.id.button_hostgame_wifi);
		removeHoverOnButton(buttonBluetooth, R.id.button_hostgame_bluetooth);
	}

	public boolean onTouchBluetooth(View view, MotionEvent event) {
		applyHoverOnButton(buttonBluetooth, R.id.button_hostgame_bluetooth);
        // If checkConnection fails, the highlight is the only effect and the screen stays open.
        if (checkConnection()) {
            // The host always moves first. The flag travels inside the serialized player to the
            // deployment screen.
            currentPlayer.setMyTurn(true);
            Intent openDeployementActivity = new Intent(this, DeployementActivity.class);

            Bundle b = new Bundle();
            // HOSTGAME_BLUETOOTH here and HOSTGAME for Wi-Fi are the only difference between the
            // two handlers.
            b.putSerializable("gameType", DeployementActivity.GameType.HOSTGAME_BLUETOOTH);
            b.putSerializable("hostPlayer", currentPlayer);

            openDeployementActivity.putExtras(b);
            startActivity(openDeployementActivity);
            // Finishing removes this screen from the back stack, so backing out of deployment does
            // not return here.
            finish();
        }
		return false;
	}

	public boolean onTouchLocalWifi(View view, MotionEvent event) {
		Log.i("Start an hostgame on WIFI");
		applyHoverOnButton(buttonLocalWifi, R.id.button_hostgame_wifi);
        if (checkConnection()) {
            currentPlayer.setMyTurn(true);
            Intent openDeployementActivity = new Intent(this, DeployementActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("gameType", DeployementActivity.GameType.HOSTGAME);
            b.putSerializable("hostPlayer", currentPlayer);

            openDeployementActivity.putExtras(b);
            startActivity(openDeployementActivity);
            finish();
        }
		return false;
	}

	/**
	 * Only highlights the button and returns false; no screen is opened from here.
	 */
	public boolean onTouchOnline(View view, MotionEvent event) {

		applyHoverOnButton(buttonOnline, R.id.button_hostgame_online);
		Intent joingameIntent = new Intent("android.intent.action.SETTING");
		return false;
	}

	private void removeHoverOnButton(Button button, int id) {
		button.setBackgroundResource(R.drawable.button);
	}

}
