/*
 * solo() follows the app's own path. It builds PlayActivity, clicks Solo, starts
 * DeployementActivity from the intent that click fired, and renders the deployment grid one frame
 * before any test drags on it. text() reads a TextView's current string, and BattleTest reuses
 * both helpers. The tests cover the starting state of both players, placing and removing ships by
 * dragging, shuffling then Ready, the help dialog, and leaving with Back.
 */
package ca.ralbezo.bataillenavale;

import static ca.ralbezo.bataillenavale.TestSupport.dialog;
import static ca.ralbezo.bataillenavale.TestSupport.drag;
import static ca.ralbezo.bataillenavale.TestSupport.nextStarted;
import static ca.ralbezo.bataillenavale.TestSupport.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.ia.GameControllerComputer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A solo game's deployment, from Play > Solo up to the battle screen. */
@RunWith(RobolectricTestRunner.class)
public class DeploymentTest {

    /** The deployment screen as Play > Solo opens it, with its grid rendered once. */
    static DeployementActivity solo() {
        // Per MenuTest, button_start_game opens the deployment screen with game type SOLO.
        Robolectric.buildActivity(PlayActivity.class, new Intent("android.intent.action.PLAY")).setup().get()
                .findViewById(R.id.button_start_game).performClick();
        // Taking the intent the click actually fired gives the deployment screen the same extras
        // the app would pass.
        DeployementActivity deployement = Robolectric.buildActivity(DeployementActivity.class, nextStarted()).setup().get();
        render(deployement.findViewById(R.id.deployementView), 1);
        return deployement;
    }

    static String text(android.app.Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void soloSetsUpBothPlayersAndTheComputerFleet() {
        DeployementActivity deployement = solo();
        // With no saved settings the host is named "player". The computer starts Ready and the
        // host starts Not ready, each in its own colour.
        assertEquals("player", text(deployement, R.id.firstPlayerName));
        assertEquals("Computer", text(deployement, R.id.secondPlayerName));
        assertEquals("Ready", text(deployement, R.id.secondPlayerStatus));
        assertEquals("Not ready", text(deployement, R.id.firstPlayerStatus));
        assertEquals(deployement.getColor(R.color.ready_text_color), ((TextView) deployement.findViewById(R.id.secondPlayerStatus)).getCurrentTextColor());
        assertEquals(deployement.getColor(R.color.unready_text_color), ((TextView) deployement.findViewById(R.id.firstPlayerStatus)).getCurrentTextColor());
        // Counters read "n X": at the start one size-5 ship and two size-3 ships are left to
        // place.
        assertEquals("1 X", text(deployement, R.id.numberShipSize5));
        assertEquals("2 X", text(deployement, R.id.numberShipSize3));
        GameControllerInterface opponent = deployement.getGameController().getOpponentGameController();
        // The opponent is the computer controller. Its fleet is already set, its level matches the
        // host's, and it does not hold the turn.
        assertTrue(opponent instanceof GameControllerComputer);
        GameController computer = (GameController) opponent;
        assertTrue(computer.getArmada().isAllShipsSet());
        assertEquals(deployement.getHostPlayer().getLevel(), computer.getMyPlayer().getLevel());
        assertFalse(computer.getMyPlayer().isMyTurn());
    }

    @Test
    public void dragPlacesAShipAndDraggingItAgainRemovesIt() {
        DeployementActivity deployement = solo();
        View grid = deployement.findViewById(R.id.deployementView);
        // The drag from (2,1) to (2,5) spans five squares, so it uses the one size-5 ship.
        // Repeating the same drag takes that ship off again and returns its count.
        drag(grid, 2, 1, 2, 5);
        assertEquals("0 X", text(deployement, R.id.numberShipSize5));
        assertTrue(deployement.getGameController().getMap().getSquare(2, 5).isShip());

        drag(grid, 2, 1, 2, 5);
        assertEquals("1 X", text(deployement, R.id.numberShipSize5));
        assertFalse(deployement.getGameController().getMap().getSquare(2, 5).isShip());

        // From (7,9) up to (4,9) spans four squares, so a size-4 ship is placed even though the
        // drag runs upward.
        drag(grid, 7, 9, 4, 9);
        assertEquals("0 X", text(deployement, R.id.numberShipSize4));
        // A diagonal drag, a single-square drag, and (5,9) to (5,8), which overlaps the size-4
        // ship in column 9, all place nothing.
        drag(grid, 3, 3, 4, 4);
        drag(grid, 9, 0, 9, 0);
        drag(grid, 5, 9, 5, 8);
        assertEquals("illegal drags place nothing", 1, deployement.getGameController().getArmada().getShipsList().size());
        // With only one ship placed, Ready stays hidden.
        assertEquals(View.INVISIBLE, deployement.findViewById(R.id.button_ready).getVisibility());
    }

    @Test
    public void shuffleThenReadyOpensTheBattle() {
        DeployementActivity deployement = solo();
        View ready = deployement.findViewById(R.id.button_ready);
        assertEquals(View.INVISIBLE, ready.getVisibility());
        // The shuffle button places every ship at once, which empties the counters and shows
        // Ready.
        deployement.findViewById(R.id.button_ship).performClick();
        assertTrue(deployement.getGameController().getArmada().isAllShipsSet());
        assertEquals("0 X", text(deployement, R.id.numberShipSize3));
        assertEquals(View.VISIBLE, ready.getVisibility());

        ready.performClick();
        assertEquals("android.intent.action.WARZONE", nextStarted().getAction());
        // Ready hands this exact controller instance to SharedObjects for the battle screen to
        // take.
        assertSame(deployement.getGameController(), SharedObjects.getGameController());
    }

    @Test
    public void helpOpensAndCloses() {
        DeployementActivity deployement = solo();
        deployement.findViewById(R.id.button_help).performClick();
        // The help window is a Dialog subclass, so it is found as the latest shown dialog rather
        // than as a started activity.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpActivity);
        assertTrue(help.isShowing());
        assertEquals(deployement.getString(R.string.helpAddShipText),
                ((TextView) help.findViewById(R.id.messageAddShip)).getText().toString());
        help.findViewById(R.id.closeButton).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void backAsksThenReturnsToTheMenu() {
        DeployementActivity deployement = solo();
        deployement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog("Are you sure to quit this game?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
        // Finishing is polled here instead of being asserted straight after the click.
        TestSupport.waitUntil(deployement::isFinishing);
    }
}
