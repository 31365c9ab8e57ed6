/*
 * Starts each screen with Robolectric and follows the intents its buttons fire. nextStarted takes
 * the last started intent, and open builds the next activity from it, so extras travel as they do
 * in the app. Settings are checked twice: in the SharedPreferences file, and in the Player the
 * menu hands to the settings screen. The last test removes the active network to check that Host
 * and Join keep the user on the play screen.
 */
package ca.ralbezo.bataillenavale;

import static ca.ralbezo.bataillenavale.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import ca.ralbezo.bataillenavale.entity.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The menu, the settings and the play screen, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static MenuActivity menu() {
        // setupActivity takes the activity through create, start and resume before returning it.
        return Robolectric.setupActivity(MenuActivity.class);
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent settingsIntent(MenuActivity menu) {
        // Robolectric only records the started intent, so the settings screen is opened separately
        // with open() when a test needs it.
        menu.findViewById(R.id.button_settings).performClick();
        Intent intent = nextStarted();
        assertEquals("android.intent.action.SETTING", intent.getAction());
        return intent;
    }

    private static Player settingsPlayer(MenuActivity menu) {
        // The menu passes its current player to Settings under "currentPlayer", which makes this a
        // way to read what the menu loaded.
        return (Player) settingsIntent(menu).getSerializableExtra("currentPlayer");
    }

    @Test
    public void menuButtonsOpenTheirScreensOrClose() {
        MenuActivity menu = menu();
        Button play = menu.findViewById(R.id.button_play);
        assertEquals("Play", play.getText().toString());
        assertNotNull(play.getTypeface());
        assertEquals("Quit", ((Button) menu.findViewById(R.id.button_quit)).getText().toString());

        // With nothing saved the player is "player" with pirate1. Opening settings keeps the menu
        // alive, while Play finishes it.
        Player player = settingsPlayer(menu);
        assertEquals("player", player.getName());
        assertEquals(R.drawable.pirate1, player.getAvatarId());
        assertFalse(menu.isFinishing());

        play.performClick();
        assertEquals("android.intent.action.PLAY", nextStarted().getAction());
        assertTrue(menu.isFinishing());

        menu = menu();
        menu.findViewById(R.id.button_quit).performClick();
        assertTrue(menu.isFinishing());

        menu = menu();
        // A key other than Back, here A, also finishes the menu.
        menu.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsAreStoredAtOnceAndReadByTheMenu() {
        SettingActivity settings = open(SettingActivity.class, settingsIntent(menu()));
        EditText name = settings.findViewById(R.id.usernameInput);
        name.setText("Jack");
        Spinner avatar = settings.findViewById(R.id.avatarSelect);
        // Spinner position 2 maps to pirate3. The wait lets the selection settle before
        // preferences are read.
        avatar.setSelection(2);
        TestSupport.waitUntil(() -> avatar.getSelectedItemPosition() == 2);
        ((RatingBar) settings.findViewById(R.id.levelinput)).setRating(3);

        // The values are already in MyPrefsFile before Back is pressed, so each change is saved
        // when it happens. Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
        assertEquals("Jack", preferences.getString("username", null));
        assertEquals(R.drawable.pirate3, preferences.getInt("avatarId", 0));
        assertEquals(3, preferences.getInt("level", 0));

        settings.findViewById(R.id.buttonback).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
        assertTrue(settings.isFinishing());
        // A new menu reads the saved name, avatar and level back into the Player it passes on.
        Player player = settingsPlayer(menu());
        assertEquals("Jack", player.getName());
        assertEquals(R.drawable.pirate3, player.getAvatarId());
        assertEquals(3, player.getLevel());

        // A reopened settings screen shows a 4-star bar set to the saved 3, and a new rating is
        // written at once.
        RatingBar level = open(SettingActivity.class, settingsIntent(menu())).findViewById(R.id.levelinput);
        assertEquals(4, level.getNumStars());
        assertEquals(3, level.getRating(), 0);
        level.setRating(1);
        assertEquals(1, preferences.getInt("level", 0));
    }

    @Test
    public void playScreenOpensSoloHostAndJoin() {
        menu().findViewById(R.id.button_play).performClick();
        PlayActivity play = open(PlayActivity.class, nextStarted());

        play.findViewById(R.id.button_join_game).performClick();
        Intent join = nextStarted();
        assertEquals("android.intent.action.JOINGAME", join.getAction());
        // Joining hands over a player without the turn, and hosting one with it, so the host
        // shoots first. Join also plays the push-left enter animation.
        assertFalse(((Player) join.getSerializableExtra("currentPlayer")).isMyTurn());
        assertEquals(R.anim.push_left_in, shadowOf(play).getPendingTransitionEnterAnimationResourceId());

        play.findViewById(R.id.button_host_game).performClick();
        Intent host = nextStarted();
        // Host is identified by its target class, because this intent is checked by component
        // rather than by action.
        assertEquals(HostGameActivity.class.getName(), host.getComponent().getClassName());
        assertTrue(((Player) host.getSerializableExtra("currentPlayer")).isMyTurn());

        play = open(PlayActivity.class, new Intent("android.intent.action.PLAY"));
        play.findViewById(R.id.button_start_game).performClick();
        Intent solo = nextStarted();
        assertEquals("android.intent.action.DEPLOYEMENT", solo.getAction());
        // Solo opens the deployment screen with game type SOLO and the default "player" as host.
        assertSame(DeployementActivity.GameType.SOLO, solo.getSerializableExtra("gameType"));
        assertEquals("player", ((Player) solo.getSerializableExtra("hostPlayer")).getName());

        play = open(PlayActivity.class, new Intent("android.intent.action.PLAY"));
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
    }

    @Test
    public void hostAndJoinNeedAConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected is false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PlayActivity play = open(PlayActivity.class, new Intent("android.intent.action.PLAY"));
        play.findViewById(R.id.button_host_game).performClick();
        play.findViewById(R.id.button_join_game).performClick();
        assertEquals("You should be connected on a wifi network to play with an another player",
                ShadowToast.getTextOfLatestToast());
        // Both buttons show the same Wi-Fi toast, one each, start no activity, and leave the play
        // screen open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(play.isFinishing());
    }
}
