/*
 * Robolectric tests that play a solo battle through the real activities. battle() shuffles the
 * fleet, presses Ready on a deployment screen, and starts WarzoneActivity from the intent that
 * Ready fired. ships() lists a map's ship squares from the model. marks() reads the renderer's
 * private hit and miss collections by reflection, so the assertions cover both the counter views
 * and what the grid draws. The tests follow the player's shots, the computer's reply, both end
 * dialogs, the chronometer, and leaving with Back.
 */
package ca.ralbezo.bataillenavale;

import static ca.ralbezo.bataillenavale.DeploymentTest.text;
import static ca.ralbezo.bataillenavale.TestSupport.dialog;
import static ca.ralbezo.bataillenavale.TestSupport.field;
import static ca.ralbezo.bataillenavale.TestSupport.frames;
import static ca.ralbezo.bataillenavale.TestSupport.nextStarted;
import static ca.ralbezo.bataillenavale.TestSupport.render;
import static ca.ralbezo.bataillenavale.TestSupport.tap;
import static ca.ralbezo.bataillenavale.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;

import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.util.SoundController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A solo battle, reached by Ready after a shuffled deployment. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    @Before
    public void sounds() {
        // Every MediaPlayer source is reported as 200 ms long with no preparation delay, so shot
        // sounds can reach END within the waits below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The battle screen after Ready, once its turn label is set. */
    static WarzoneActivity battle(DeployementActivity deployement) {
        // Ready is not visible until every ship is placed, so the shuffle button has to fill the
        // fleet first.
        deployement.findViewById(R.id.button_ship).performClick();
        deployement.findViewById(R.id.button_ready).performClick();
        Intent intent = nextStarted();
        assertEquals("android.intent.action.WARZONE", intent.getAction());
        WarzoneActivity warzone = Robolectric.buildActivity(WarzoneActivity.class, intent).setup().get();
        // The turn label is filled after setup returns, so the test polls until it holds text.
        waitUntil(() -> text(warzone, R.id.which_turn).length() > 0);
        return warzone;
    }

    /**
     * Scans row by row, so targets.get(0) is the first ship square in reading order.
     */
    static List<int[]> ships(Map map) {
        List<int[]> squares = new ArrayList<>();
        for (int i = 0; i < map.getHeight(); i++)
            for (int j = 0; j < map.getLength(); j++)
                if (map.getSquare(i, j).isShip())
                    squares.add(new int[] { i, j });
        return squares;
    }

    static int marks(GLSurfaceView.Renderer renderer) {
        // These reflection names are tied to private fields of the renderer and its grid; renaming
        // those fields breaks this helper. The sum is the number of hit and miss marks the grid
        // holds.
        Object grid = field(renderer, "mGrid");
        return TestSupport.<java.util.Map<?, ?>>field(grid, "mGLHitList").size()
                + TestSupport.<java.util.Map<?, ?>>field(grid, "mGLMissList").size();
    }

    @Test
    public void aSoloGameIsPlayedToItsEnd() throws InterruptedException {
        WarzoneActivity warzone = battle(DeploymentTest.solo());
        GameController game = warzone.getGameController();
        assertEquals("player", text(warzone, R.id.which_turn));
        View enemy = warzone.findViewById(R.id.ennemyZoneView);
        GLSurfaceView.Renderer enemyRenderer = render(enemy, 1);
        GLSurfaceView.Renderer ownRenderer = render(warzone.findViewById(R.id.playerZoneView), 1);

        // The targets come from the computer's map, so every tap in the list lands on a ship.
        List<int[]> targets = ships(game.getOpponentGameController().getMap());
        int[] first = targets.get(0);
        tap(enemy, first[0], first[1]);
        // Even after a hit, the turn passes to the computer, and the hit counter reads 1.
        assertEquals("1", text(warzone, R.id.compteur_hit_you));
        assertEquals("Computer", text(warzone, R.id.which_turn));
        // After 300 ms and a drained main looper the label still reads Computer, so the computer's
        // reply is delayed and does not block the looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the computer's shot waits a second, the UI free", "Computer", text(warzone, R.id.which_turn));
        // Forty frames let the cannonball animation finish before its mark is counted.
        frames(enemyRenderer, 40);
        assertEquals("the cannonball has landed", 1, marks(enemyRenderer));

        waitUntil(() -> game.getMyPlayer().isMyTurn());
        assertEquals("player", text(warzone, R.id.which_turn));
        // The computer fired exactly once, and the miss view shows its miss count whether that
        // shot hit or missed.
        assertEquals(1, game.getCompteurOpponentHit() + game.getCompteurOpponentMiss());
        assertEquals(String.valueOf(game.getCompteurOpponentMiss()), text(warzone, R.id.compteur_miss_visitor));
        assertEquals(1, marks(ownRenderer));
        MediaPlayer sound = field(SoundController.getInstance(), "mPlayer");
        // Waits until the shot sound has played to END, which takes 200 ms under the provider set
        // in sounds().
        waitUntil(() -> shadowOf(sound).getState() == ShadowMediaPlayer.State.END);

        // Tapping a square already shot leaves the turn and the hit counter unchanged.
        tap(enemy, first[0], first[1]);
        assertTrue("a repeated square costs no turn", game.getMyPlayer().isMyTurn());
        assertEquals("1", text(warzone, R.id.compteur_hit_you));

        for (int[] square : targets.subList(1, targets.size())) {
            waitUntil(() -> game.getMyPlayer().isMyTurn());
            tap(enemy, square[0], square[1]);
        }
        // 17 is the total of the computer's ship squares, since each square in targets has now
        // been hit once.
        assertEquals("17", text(warzone, R.id.compteur_hit_you));
        AlertDialog end = dialog("Congratulation !");
        // The negative button of the victory dialog returns to the menu and finishes the battle
        // screen.
        end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
        assertTrue(warzone.isFinishing());
    }

    @Test
    public void theComputerSinkingTheLastShipEndsTheGameAsLost() {
        WarzoneActivity warzone = battle(DeploymentTest.solo());
        GameController game = warzone.getGameController();
        // Shoots every square of the player's own fleet through shootPosition, as the opponent's
        // shots would, until the loss dialog appears.
        for (int[] square : ships(game.getMap()))
            game.shootPosition(square[0], square[1]);
        dialog("Sorry ! Your fleet has been destroyed !");
        assertEquals("17", text(warzone, R.id.compteur_hit_visitor));
    }

    @Test
    public void theChronometerShowsMinutesAndSeconds() {
        WarzoneActivity warzone = battle(DeploymentTest.solo());
        Chronometer chrono = warzone.findViewById(R.id.chronometre);
        // 66 ticks show 01:05, that is 65 seconds, with minutes and seconds each zero-padded to
        // two digits.
        for (int tick = 0; tick < 66; tick++)
            chrono.getOnChronometerTickListener().onChronometerTick(chrono);
        assertEquals("01:05", chrono.getText().toString());
    }

    @Test
    public void backAsksThenReturnsToTheMenu() {
        WarzoneActivity warzone = battle(DeploymentTest.solo());
        // Back does not leave at once; the confirmation dialog's positive button goes to the menu.
        warzone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog("Are you sure to quit this game?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("android.intent.action.MENU", nextStarted().getAction());
    }
}
