package ca.ralbezo.bataillenavale.ia.entity;

import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Square;

/**
 * Base level: every square starts at 0.5, and sunk ships or misses change nothing.
 */
public class ProbabilityMapLevel1 extends ProbabilityMap {

  public ProbabilityMapLevel1() {
    super();
    level = 1;
  }


  // init map with 0.5
  @Override
  public void initMap() {
    // indice i is for height, j is for length
    for (int j = 0; j < mLength; j++) {
      for (int i= 0; i < mHeight; i++) {
        mapProba[i][j] = 0.5;
      }
    }
  }

  /**
   * No proba evolution with Shunk in ProbabilityMap level1
   * @param i : #i line
   * @param j : # j column
   * @param sizeShip : indice size of ships
   */
  @Override
  public void updateProbaWithEventShunk(int i, int j, int sizeShip) {
    // no evolution with this level
  }

  /**
   * Set proba of squares around the hit zone, favouring the current direction
   * @param i : #i line
   * @param j : #j column
   */
  @Override
  public void updateZoneHit(int i, int j) {
    double increasePerpendicular;
    double increaseSameDirection;
    if (iaStatus == IAStatus.LOOKING_FOR_DIRECTION) {
      increaseSameDirection = 1.0;
      increasePerpendicular = 1.0;
    } else if (direction == Direction.VERTICAL) {
      increaseSameDirection = 2;
      increasePerpendicular = 0.4;
    } else {
      increaseSameDirection = 0.4;
      increasePerpendicular = 2;
    }

    Square current = new Square(i, j);
    // Update the squares around each hit square of this zone
    do {
      setProba(current.getI() + 1, current.getJ(), increaseSameDirection);
      setProba(current.getI() - 1, current.getJ(), increaseSameDirection);
      setProba(current.getI(), current.getJ() + 1, increasePerpendicular);
      setProba(current.getI(), current.getJ() - 1, increasePerpendicular);

      current = nextSquareZone(current);
    } while (current != null);
  }

  @Override
  public void updateZoneEmpty(int i, int j) {
    // no evolution with this level
  }
}
