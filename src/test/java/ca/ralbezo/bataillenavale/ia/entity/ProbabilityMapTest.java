package ca.ralbezo.bataillenavale.ia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How each computer level picks its next square after a hit, a miss and a sunk ship. */
@RunWith(RobolectricTestRunner.class)
public class ProbabilityMapTest {

    private static int distance(Square square, int i, int j) {
        return Math.abs(square.getI() - i) + Math.abs(square.getJ() - j);
    }

    @Test
    public void everyLevelAimsNextToAHitThenLeavesTheSunkShip() {
        for (int level = 1; level <= 3; level++) {
            ProbabilityMap map = ProbabilityMap.create(level);
            map.squareStatusChange(5, 5, new AttackResult(5, 5, false, new Ship(2), false));
            Square next = map.getNextSquareToHit();
            assertEquals("level " + level, 1, distance(next, 5, 5));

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
}
