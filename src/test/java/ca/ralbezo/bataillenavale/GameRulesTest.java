/*
 * Two GameControllers, rebuilt for each test because JUnit creates a new instance per test method,
 * exercise the rules without any screen. setShip places a ship or returns null and spends one ship
 * of that size from the armada. deleteShip gives the squares and the size back. askShootPosition
 * resolves shots against the opponent once both controllers are joined and each knows the other's
 * player. left(size) reads how many ships of a size remain to place.
 */
package ca.ralbezo.bataillenavale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.ShipPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Placing ships and shooting, between two controllers joined as in a solo game. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * me is built holding the turn and other without it, so me shoots first.
     */
    private final GameController me = new GameController(new Player("me", R.drawable.pirate1, true, 1));
    private final GameController other = new GameController(new Player("other", R.drawable.pirate2, false, 2));

    private int left(int size) {
        return me.getArmada().getNbShipsAvailableBySize().get(size);
    }

    @Test
    public void aShipIsPlacedOnlyWhereItFits() {
        // Horizontal from (0,0) with size 5 covers (0,0) to (0,4), which leaves (0,5) free.
        Ship ship = me.setShip(new ShipPosition(0, 0, Direction.HORIZONTAL), 5);
        assertNotNull(ship);
        assertEquals(0, left(5));
        assertTrue(me.getMap().getSquare(0, 4).isShip());
        assertFalse(me.getMap().getSquare(0, 5).isShip());

        assertNull("size no longer available", me.setShip(new ShipPosition(5, 0, Direction.HORIZONTAL), 5));
        // On a 10 by 10 grid, (3,8) horizontal needs columns 8 to 10, and (8,9) vertical needs
        // rows 8 to 10. (0,2) vertical crosses the first ship at (0,2). Rows 10 and -1 lie off the
        // grid.
        assertNull("over the right edge", me.setShip(new ShipPosition(3, 8, Direction.HORIZONTAL), 3));
        assertNull("over the bottom edge", me.setShip(new ShipPosition(8, 9, Direction.VERTICAL), 3));
        assertNull("over another ship", me.setShip(new ShipPosition(0, 2, Direction.VERTICAL), 4));
        assertNull("origin below the grid", me.setShip(new ShipPosition(10, 2, Direction.HORIZONTAL), 2));
        assertNull("origin left of the grid", me.setShip(new ShipPosition(2, -1, Direction.VERTICAL), 2));
        // Rejected attempts spend nothing, so both size-3 ships are still left.
        assertEquals(2, left(3));
        // Rows 1 to 4 of column 0 sit directly under the first ship, so touching ships are
        // allowed.
        assertNotNull(me.setShip(new ShipPosition(1, 0, Direction.VERTICAL), 4));
    }

    @Test
    public void aRemovedShipFreesItsSquaresAndSize() {
        // Covers (2,3), (3,3) and (4,3); once deleted, the same origin takes the ship
        // horizontally.
        Ship ship = me.setShip(new ShipPosition(2, 3, Direction.VERTICAL), 3);
        assertTrue(me.deleteShip(ship));
        assertEquals(2, left(3));
        assertFalse(me.getMap().getSquare(3, 3).isShip());
        assertNotNull(me.setShip(new ShipPosition(2, 3, Direction.HORIZONTAL), 3));
    }

    @Test
    public void shotsHitMissRepeatAndEndTheGame() {
        // Joins the controllers both ways and tells each one who the other player is, the setup
        // that askShootPosition needs.
        me.opponentJoinMyGame(other);
        other.opponentJoinMyGame(me);
        me.whoIAm(other.getMyPlayer());
        other.whoIAm(me.getMyPlayer());
        // The target is a size-2 ship on (4,4) and (4,5).
        other.setShip(new ShipPosition(4, 4, Direction.HORIZONTAL), 2);
        List<String> events = new ArrayList<>();
        me.addObserver((name, value) -> events.add(name + "=" + value));

        // A hit without a sink, because (4,5) is still afloat. A shot on (0,0) then misses.
        AttackResult hit = me.askShootPosition(4, 4);
        assertTrue(hit.isAShipHit());
        assertFalse(hit.isAShipSunk());
        AttackResult miss = me.askShootPosition(0, 0);
        assertFalse(miss.isAShipHit());
        // A repeated square and an off-grid row both come back flagged as already attacked and are
        // counted as neither a hit nor a miss. The shooter's local counters mirror the target's
        // opponent counters.
        assertTrue("repeat", me.askShootPosition(4, 4).isSquareAlreadyAttacked());
        assertTrue("off the grid", me.askShootPosition(10, 0).isSquareAlreadyAttacked());
        assertEquals(1, me.getCompteurLocalHit());
        assertEquals(1, me.getCompteurLocalMiss());
        assertEquals(1, other.getCompteurOpponentHit());
        assertEquals(1, other.getCompteurOpponentMiss());

        // askShootPosition leaves the turn where it is; only changeTurn moves it, and without the
        // turn the call returns null.
        me.changeTurn();
        assertNull("not my turn", me.askShootPosition(4, 5));
        me.changeTurn();

        // Hitting (4,5) sinks the only ship, ends the game, and reports the winner's name to
        // observers as gameOver=me.
        AttackResult last = me.askShootPosition(4, 5);
        assertTrue(last.isAShipSunk());
        assertTrue(last.isGameOver());
        assertTrue(events.toString(), events.contains("gameOver=me"));
    }
}
