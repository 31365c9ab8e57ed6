/*
 * Checks ProbabilityMap at levels 1 to 3: targeting around a hit, clearing a sunk ship, lowering
 * chances next to a miss, and finishing a fleet whose ships lie side by side. The last test feeds
 * the map the real AttackResults of GameController.shootPosition against a fixed fleet until every
 * ship sinks.
 */
package ca.ralbezo.bataillenavale.ia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.ShipPosition;
import ca.ralbezo.bataillenavale.entity.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How each computer level picks its next square after a hit, a miss and a sunk ship. */
@RunWith(RobolectricTestRunner.class)
public class ProbabilityMapTest {

    /**
     * Steps between two squares along rows and columns; 1 means orthogonal neighbours.
     */
    private static int distance(Square square, int i, int j) {
        return Math.abs(square.getI() - i) + Math.abs(square.getJ() - j);
    }

    @Test
    public void everyLevelAimsNextToAHitThenLeavesTheSunkShip() {
        for (int level = 1; level <= 3; level++) {
            ProbabilityMap map = ProbabilityMap.create(level);
            // A hit on a 2-ship at (5, 5). Every level must then aim at one of its four
            // neighbours.
            map.squareStatusChange(5, 5, new AttackResult(5, 5, false, new Ship(2), false));
            Square next = map.getNextSquareToHit();
            assertEquals("level " + level, 1, distance(next, 5, 5));

            // The neighbour's result reports the ship sunk. Its chance drops to 0, (5, 5) becomes
            // HIT_RESOLVED, and the next aim leaves both squares.
            map.squareStatusChange(next.getI(), next.getJ(), new AttackResult(next.getI(), next.getJ(), false, new Ship(2), true));
            assertEquals(0, map.getProba(next.getI(), next.getJ()), 0);
            Square after = map.getNextSquareToHit();
            assertNotEquals(0, distance(after, 5, 5));
            assertNotEquals(0, distance(after, next.getI(), next.getJ()));
            assertEquals(ProbabilityMap.Status.HIT_RESOLVED, map.getMapHist(5, 5));
        }
    }

    @Test
    public void fromLevelTwoTheSquaresAroundAMissLoseHalfTheirChance() {
        // Level 1 leaves the neighbours of a miss at the untouched 0.5, as (0, 0) shows; levels 2
        // and 3 drop them to 0.25.
        double[] expected = { 0.5, 0.25, 0.25 };
        for (int level = 1; level <= 3; level++) {
            ProbabilityMap map = ProbabilityMap.create(level);
            map.squareStatusChange(5, 5, new AttackResult(5, 5, false, false));
            assertEquals(0, map.getProba(5, 5), 0);
            assertEquals("level " + level, expected[level - 1], map.getProba(4, 5), 0);
            assertEquals(expected[level - 1], map.getProba(5, 6), 0);
            assertEquals(0.5, map.getProba(0, 0), 0);
            assertNotEquals(0, distance(map.getNextSquareToHit(), 5, 5));
        }
    }

    @Test
    public void aShipSunkAfterItsHitsWereResolvedWithItsNeighbourLeavesTheSearchGoing() {
        // The target fleet, whose ships are placed one by one. Each shootPosition returns the
        // AttackResult that the map learns from.
        GameController fleet = new GameController(new Player("fleet", R.drawable.pirate1, false, 1));
        fleet.whoIAm(new Player("computer", R.drawable.pirate2, true, 2));
        fleet.setShip(new ShipPosition(6, 9, Direction.VERTICAL), 2);
        fleet.setShip(new ShipPosition(1, 2, Direction.HORIZONTAL), 3);
        fleet.setShip(new ShipPosition(0, 6, Direction.VERTICAL), 3);
        fleet.setShip(new ShipPosition(7, 2, Direction.HORIZONTAL), 4);
        fleet.setShip(new ShipPosition(3, 6, Direction.VERTICAL), 5);
        // The opening shots are fed to the level-1 map in order, before it chooses any square
        // itself.
        ProbabilityMap map = ProbabilityMap.create(1);
        // Sinking the 5-ship resolves the 3-ship's hits above it too; the 3-ship sinks next.
        int[][] shots = { {8, 7}, {5, 7}, {3, 6}, {4, 6}, {5, 6}, {2, 6}, {6, 6}, {1, 6}, {7, 6}, {0, 6} };
        for (int[] shot : shots) {
            map.squareStatusChange(shot[0], shot[1], fleet.shootPosition(shot[0], shot[1]));
        }
        // Capped at 200 shots, so a search that stalls ends the loop and fails the assertion
        // instead of hanging.
        for (int shot = 0; shot < 200 && !fleet.getArmada().isAllArmadaSunk(); shot++) {
            Square next = map.getNextSquareToHit();
            map.squareStatusChange(next.getI(), next.getJ(), fleet.shootPosition(next.getI(), next.getJ()));
        }
        assertTrue(fleet.getArmada().isAllArmadaSunk());
    }
}
