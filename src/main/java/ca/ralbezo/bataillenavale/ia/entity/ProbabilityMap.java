package ca.ralbezo.bataillenavale.ia.entity;

import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.ShipInterface;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Targeting state for the computer on a fixed 10x10 grid. mapProba scores each square and the
 * highest score is shot next. mapHistory records what each shot revealed. nbShipsHit counts ships,
 * or sleeping squares, hit but not yet sunk.
 */
public abstract class ProbabilityMap {
  protected int level;
  protected enum IAStatus {ATTACK_EXTREMITY, LOOKING_FOR_DIRECTION, LOOKING_FOR_SQUARE};
  protected enum Status {EMPTY, HIT, HIT_RESOLVED, SLEEP, UNKNOW};

  protected IAStatus iaStatus;
  private CurrentDirection currentDirection;
  protected Direction direction;
  private Square squareInit;
  protected int nbShipsHit;

  protected int mHeight;
  protected int mLength;

  protected double mapProba[][];
  protected Status mapHistory[][];

  /**
   * Levels other than 2 or 3 fall back to level 1.
   */
  public static ProbabilityMap create(int level) {
    ProbabilityMap res;
    Log.e("ProbabilityMap Create", "level choisi : " + level);
    switch (level) {
      case 1:
        res = new ProbabilityMapLevel1();
        break;
      case 2:
        res = new ProbabilityMapLevel2();
        break;
      case 3:
        res = new ProbabilityMapLevel3();
        break;
      default:
        res = new ProbabilityMapLevel1();
    }

    return res;
  }

  private enum CurrentDirection {DEFAULT, NEGATIF, POSITIF};

  /**
   * Generate all squares proba
   */
  public abstract void initMap();

  /**
   * initMap runs inside this constructor, before any subclass constructor body. At that point
   * level is still 0, so initMap must only use the arrays allocated here.
   */
  public ProbabilityMap() {
    currentDirection = CurrentDirection.DEFAULT;
    mHeight = 10;
    mLength = 10;

    mapProba = new double[mHeight][mLength];
    mapHistory = new Status[mHeight][mLength];

    nbShipsHit = 0;
    iaStatus = IAStatus.LOOKING_FOR_SQUARE;

    this.initHistoryMap();
    this.initMap();
  }

  /**
   * Calculate direction only if a square has been hit, if no direction else calculate,
   * will be taken at random
   * @param i : i pos #square
   * @param j : j pos #square
   */
  public void calculDirection(int i, int j) {
    Square squareHit = getNextSquareHit(i, j);
    if (squareHit != null) {
      if (squareHit.getI() == i) {
        direction = Direction.HORIZONTAL;
      } else {
        direction = Direction.VERTICAL;
      }
    } else {
      // get a random direction
      int alea = new Random().nextInt(2);
      if (alea == 0) {
        direction = Direction.HORIZONTAL;
      } else {
        direction = Direction.VERTICAL;
      }
    }
  }

  /**
   * Pads until the length exceeds max, then cuts to max - 1 chars. With max 5, "0.5" becomes "0.5
   * " (4 chars).
   */
  private String completStringWithSpace(int max, String s) {
    while (s.length() <= max) {
      s += " ";
    }
    if (s.length() > max) {
      s = s.substring(0, max - 1);
    }
    return s;
  }

  /**
   * Get Extremities Squares from Square belong to a "Parcours" (all squares hit)
   * @param i : #i line
   * @param j : #j column
   * @return
   */
  public Square[] getExtremities(int i, int j) {
    Square current = new Square(i, j);

    Square extremityPositive = null;
    Square extremityNegative = null;

    int i2 = 0;
    int j2 = 0;
    if (direction == Direction.HORIZONTAL) {
      j2 = 1;
    } else {
      i2 = 1;
    }

    do {
      if (getMapHist(current.getI() + i2, current.getJ() + j2) != Status.HIT) {
        extremityPositive = new Square(current.getI(), current.getJ());
      }
      if (getMapHist(current.getI() - i2, current.getJ() - j2) != Status.HIT) {
        extremityNegative = new Square(current.getI(), current.getJ());
      }
      current = nextSquareZone(current);
    } while(current != null);

    Square[] outPut = null;

    if (extremityNegative != null && extremityPositive != null) {
      outPut = new Square[]{extremityPositive, extremityNegative};
    } else {
      outPut = new Square[1];
      if (extremityPositive != null) {
        outPut[0] = extremityPositive;
      } else if (extremityNegative != null) {
        outPut[0] = extremityNegative;
      } else {
        outPut = null;
      }
    }

    return outPut;
  }

  /**
   * Returns null outside the grid, so "!= HIT" tests treat the board edge like a non-hit square.
   */
  protected Status getMapHist(int i, int j) {
    Status result = null;
    if (i >= 0 && i < mHeight && j >= 0 && j < mLength) {
      result = mapHistory[i][j];
    }
    return result;
  }

  /**
   * Get a square already hit if possible
   * @param i : #i line
   * @param j : #j column
   * @return : Square, null if no square near (i,j) has been hit
   */
  public Square getNextSquareHit(int i, int j) {
    Square output;
    if (getMapHist(i + 1, j) == Status.HIT) {
      output = new Square(i + 1, j);
    } else if (getMapHist(i - 1, j) == Status.HIT) {
      output = new Square(i - 1, j);
    } else if (getMapHist(i, j + 1) == Status.HIT) {
      output = new Square(i, j + 1);
    } else if (getMapHist(i, j - 1) == Status.HIT) {
      output = new Square(i, j - 1);
    } else {
      // No square around is "HIT", find a HIT squares on whole map.
      for (int j2 = 0; j2 < mLength; j2++) {
        for (int i2 = 0; i2 < mHeight; i2++) {
          if (getMapHist(i2, j2) == Status.HIT) {
            return new Square(i2, j2);
          }
        }
      }
      return null;
    }
    return output;
  }

  /**
   * Return the square with the highest proba
   * @return square
   */
  public Square getNextSquareToHit() {
    List<Square> possibleSquare = new ArrayList<Square>();

    int iMax = 0;
    int jMax = 0;
    // Get the higher probability in all Map and a square corresponding
    for (int i = 0; i < mHeight; i++) {
      for (int j = 0; j < mLength; j++) {
        if (getProba(i, j) > getProba(iMax, jMax)) {
          iMax = i;
          jMax = j;
          possibleSquare.clear();
          possibleSquare.add(new Square(iMax, jMax));
        } else if (getProba(i, j) == getProba(iMax, jMax)) {
          possibleSquare.add(new Square(i, j));
        }
      }
    }
    // pick a random possiblity. Square with ramdomly chosen in a list
    int randome = (int) (Math.random() * possibleSquare.size());
    return possibleSquare.get(randome);
  }

  /**
   * Returns -1 outside the grid, below any stored score.
   */
  protected double getProba(int i, int j) {
    double result = -1;
    if (i >= 0 && i < mHeight && j >= 0 && j < mLength) {
      result = mapProba[i][j];
    }
    return result;
  }

  /**
   * Set all square history to UNKNOW
   */
  public void initHistoryMap() {
    for (int i = 0; i < mHeight; i++) {
      for (int j = 0; j < mLength; j++) {
        mapHistory[i][j] = Status.UNKNOW;
      }
    }
  }

  protected boolean isEmpty(int i, int j) {
    return isStatus(i, j, Status.EMPTY);
  }

  /**
   * Return all Direction possible from a HIT square
   * @param i : #i line
   * @param j : #j column
   * @return
   */
  public Direction[] isFirstSquareHit(int i, int j) {
    Direction[] dirArray = null;
    // check horizontal
    if (isHit(i, j + 1) || isHit(i, j - 1)) {
      dirArray = new Direction[]{Direction.HORIZONTAL};
    }
    // check vertical
    if (isHit(i + 1, j) || isHit(i - 1, j)) {
      if (dirArray != null) {
        dirArray = new Direction[2];
        dirArray[1] = Direction.HORIZONTAL;
      } else {
        dirArray = new Direction[1];
      }
      dirArray[0] = Direction.VERTICAL;
    }
    return dirArray;
  }

  protected boolean isHit(int i, int j) {
    return isStatus(i, j, Status.HIT);
  }

  protected boolean isStatus(int i, int j, Status status) {
    return (i >= 0 && i < mHeight && j >= 0 && j < mLength && mapHistory[i][j] == status);
  }

  protected boolean isUnknow(int i, int j) {
    return isStatus(i, j, Status.UNKNOW);
  }
  /**
   * When two or more ships are next to the other.
   * @param squareHit
   */
  public void multiShipsDetected(Square squareHit) {
    nbShipsHit = 0;
    Square s = new Square(squareHit.getI(), squareHit.getJ());
    do {
      setMapHist(s.getI(), s.getJ(), Status.SLEEP);
      nbShipsHit++;
      s = nextSquareZone(s);
    } while (s != null);

    // re-init this square
    setMapHist(squareHit.getI(), squareHit.getJ(), Status.HIT);

    // change direction
    if (direction == Direction.HORIZONTAL) {
      direction = Direction.VERTICAL;
    } else {
      direction = Direction.HORIZONTAL;
    }

    // update around the first square touched
    updateZoneHit(squareHit.getI(), squareHit.getJ());
  }

  /**
   * Get next square near squareZone. Start by positive direction, then negative
   * @param squareZone
   * @return : Square next Squarezone, null if squareZone return to his initial square
   */
  public Square nextSquareZone(Square squareZone) {
    Square result = null;
    Log.e("ProbabilityMap nextSquareZone", "Begin square = " + squareZone);
    if (direction == null) {
      Log.e("ProbabilityMap nextSquareZone", "Direction is null");
    } else {
      int beta = 0; // move to check one more square forward if no ship, check one more square backward
      int finaliJ = 0;
      int finaliI = 0;
      if (currentDirection == CurrentDirection.DEFAULT) {
        // 1st call for this zone
        Log.e("ProbabilityMap nextSquareZone", "first call for this zone");
        squareInit = squareZone;
        switchDirection();
      }
      // check next square
      if (currentDirection == CurrentDirection.POSITIF) {
        Log.e("ProbabilityMap nextSquareZone", "positive way");
        beta++;
      } else {
        Log.e("ProbabilityMap nextSquareZone", "negative way");
        beta--;
      }

      if (direction == Direction.HORIZONTAL) {
        finaliJ = beta;
      } else {
        finaliI = beta;
      }
      // if next square is not HIT, move to the other way.
      if (getMapHist(squareZone.getI() + finaliI, squareZone.getJ() + finaliJ) != Status.HIT) {
        Log.e("ProbabilityMap nextSquareZone", "This one empty, switch Direction");
        switchDirection();
        if (currentDirection == CurrentDirection.NEGATIF) {
          result = nextSquareZone(squareInit);
        } else {
          // default > entire zone have been check
          Log.e("ProbabilityMap nextSquareZone", "all zone done");
          result = null;
        }
      } else {
        Log.e("ProbabilityMap nextSquareZone", "Next is : " +  new Square(squareZone.getI() + finaliI, squareZone.getJ() + finaliJ));
        result = new Square(squareZone.getI() + finaliI, squareZone.getJ() + finaliJ);
      }
    }
    return result;
  }

  /**
   * Multiplying keeps a score of 0 at 0.
   */
  protected void setFactorProba(int i, int j, double factor) {
    if (i >= 0 && i < mHeight && j >= 0 && j < mLength) {
      mapProba[i][j] = mapProba[i][j] * factor;
    }
  }

  protected void setMapHist(int i, int j, Status status) {
    if (i >= 0 && i < mHeight && j >= 0 && j < mLength) {
      mapHistory[i][j] = status;
    }
  }

  /**
   * A square scored 0 is never raised again, so squares already shot stay out of selection.
   */
  protected void setProba(int i, int j, double proba) {
    Log.e("ProbabilityMap setProba", " (l,h) = (" + i + ", " + j + ") and value = " + proba);
    if (i >= 0 && i < mHeight && j >= 0 && j < mLength && mapProba[i][j] != 0) {
      mapProba[i][j] = proba;
    }
  }
 
  /**
   * Mark the zone of a sunk ship as resolved and let the map update its proba.
   * @param i : #i line
   * @param j : #j column
   * @param ship : the sunk ship
   */
  public void shunkShip(int i, int j, ShipInterface ship) {
    nbShipsHit--;

    Square squareZone = new Square(i, j);

    // Change history of hit square to resolved.
    do {
      setMapHist(squareZone.getI(), squareZone.getJ(), Status.HIT_RESOLVED);
      squareZone = nextSquareZone(squareZone);
    } while (squareZone != null);

    // Update probability map.
    updateProbaWithEventShunk(i, j, ship.getSize());
  }

  /**
   * Update MapProba depending on result of AttackResult
   * @param i : #i line
   * @param j : #j column
   * @param attackResult : shoot feedback
   */
  public void squareStatusChange(int i, int j, AttackResult attackResult) {
    Log.e("ProbabilityMap squareStatusChange", "debut (i,j) = (" + i + ", " + j +") and attackResult = " + attackResult);
    // change proba of square hit to 0% square
    setProba(i, j, 0);
    Log.e("ProbabilityMap squareStatusChange", "Bilan : \n nbShipsHit = " + nbShipsHit + " ; direction = " + direction);
    // A miss with no ship pending only updates the squares around it. A miss while ships are
    // pending refreshes the score around a known hit square.
    if (!attackResult.isAShipHit()) {
      // Square Hit is empty
      setMapHist(i, j, Status.EMPTY);
      if (nbShipsHit == 0) {
        // No ship found
        Log.e("ProbabilityMap squareStatusChange", "No ship found, updateZoneEmpty");
        updateZoneEmpty(i, j);
      } else {
        Square squareHit = getNextSquareHit(i, j);
        if (squareHit != null) {
          updateZoneHit(squareHit.getI(), squareHit.getJ());
          if (direction != null) {
            Square[] listSquareExtremity = getExtremities(squareHit.getI(), squareHit.getJ());
            // Check if square "EMPTY" is between two parallel "ships". If true (multiShips == true), then refresh probaMap for all the "ships" zones.
            int mi = 0;
            int mj = 0;
            if (direction == Direction.HORIZONTAL) {
              mj = 1;
            } else {
              mi = 1;
            }
            Log.e("ProbabilityMap squareStatusChange", "Looking for multiShips");
            boolean multiShips = true;
            for (int j2 = 0; j2 < listSquareExtremity.length; j2++) {
              if (getMapHist(listSquareExtremity[j2].getI() + mi, listSquareExtremity[j2].getJ() + mj) == Status.UNKNOW
                  || getMapHist(listSquareExtremity[j2].getI() - mi, listSquareExtremity[j2].getJ() - mj) == Status.UNKNOW) {
                multiShips = false;
                Log.e("ProbabilityMap squareStatusChange", "Square extremity still available : "+ listSquareExtremity[j2]);
              }
            }
            if (multiShips) {
              Log.e("ProbabilityMap squareStatusChange", "multiShips detected !");
              multiShipsDetected(squareHit);
            } else {
              Log.e("ProbabilityMap squareStatusChange", "no multiShips detected !");
            }
          }
        }
      }
    } else {
      // Square Hit contains a ship
      setMapHist(i, j, Status.HIT);
      if (attackResult.isAShipSunk()) {
        // Without a direction, nextSquareZone does nothing. shunkShip would then resolve only this
        // square.
        if (direction == null) {
          calculDirection(i, j);
        }
        shunkShip(i, j, attackResult.getShipSunk());
        // Any sleeping squares left from a multi-ship zone are resumed one at a time. The count can
        // be off when a neighbour's hits were resolved with this zone: with none asleep, search anew.
        Square squareHit = nbShipsHit != 0 ? wakeUpOneSleepSquare() : null;
        if (squareHit != null) {
          // search around the square woken up
          updateZoneHit(squareHit.getI(), squareHit.getJ());
          iaStatus = IAStatus.LOOKING_FOR_DIRECTION;
        } else {
          nbShipsHit = 0;
          iaStatus = IAStatus.LOOKING_FOR_SQUARE;
          direction = null;
        }
      } else {
        // A ships was hit but not sink. I can improve proba all square around the new Hit.

        if (nbShipsHit == 0) {
          nbShipsHit++;
        }

        // The first hit looks for a direction. The second fixes the direction and attacks the ends
        // of the line.
        if (iaStatus == IAStatus.LOOKING_FOR_SQUARE) {
          iaStatus = IAStatus.LOOKING_FOR_DIRECTION;
        } else if (iaStatus == IAStatus.LOOKING_FOR_DIRECTION) {
          iaStatus = IAStatus.ATTACK_EXTREMITY;
          // get first ships hit
          getNextSquareHit(i, j);
          // set the direction
          calculDirection(i, j);
        }

        updateZoneHit(i, j);
      }
    }
    Log.e("ProbabilityMap getNextSquareToHit", this.toString());
    Log.e("ProbabilityMap getNextSquareToHit", "--------------------------------NEXT TURN---------------------------");
  }

  /**
   * Cycles DEFAULT, then POSITIF, then NEGATIF, then back to DEFAULT, and forgets squareInit on
   * the reset.
   */
  private void switchDirection() {
    if (currentDirection == CurrentDirection.DEFAULT) {
      currentDirection = CurrentDirection.POSITIF;
    } else if (currentDirection == CurrentDirection.POSITIF) {
      currentDirection = CurrentDirection.NEGATIF;
    } else {
      squareInit = null;
      currentDirection = CurrentDirection.DEFAULT;
    }
  }

  public abstract void updateProbaWithEventShunk(int i, int j, int sizeShip);
  public abstract void updateZoneEmpty(int i, int j);
  public abstract void updateZoneHit(int i, int j);

  @Override
  public String toString() {
    String result = "mapProba : \n";
    for (int i = 0; i < mHeight; i++) {
      for (int j= 0; j < mLength; j++) {
        result += " " + completStringWithSpace(5, "" + getProba(i, j)) + " ";
      }
      result += "\n";
    }
    result += "mapHist : \n";
    for (int i = 0; i < mHeight; i++) {
      for (int j= 0; j < mLength; j++) {
        result += " " + completStringWithSpace(7, "" + getMapHist(i, j)) + " ";
      }
      result += "\n";
    }
    return result;
  }

  /**
   * Wake up one square in SLEEP, check all column in first.
   * @return
   */
  public Square wakeUpOneSleepSquare() {
    for (int j = 0; j < mLength; j++) {
      for (int i = 0; i < mHeight; i++) {
        if (getMapHist(i, j) == Status.SLEEP) {
          setMapHist(i, j, Status.HIT);
          return new Square(i, j);
        }
      }
    }
    return null;
  }
}
