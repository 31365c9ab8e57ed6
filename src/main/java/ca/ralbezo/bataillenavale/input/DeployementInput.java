/*
 * Turns a drag on the player's own grid into a ship placement. touchDown fixes the first square.
 * Each touchMove snaps the finger to that square's row or column to get the last square and the
 * length, and lights the span using GameController.isPositionShipCorrect. touchUp hands the same
 * position and length to setShip. The fields carry this state between callbacks, so the calls must
 * come in down, move, up order.
 */
package ca.ralbezo.bataillenavale.input;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.ShipPosition;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.event.TouchEvent;
import ca.ralbezo.bataillenavale.opengl.GLBattlefield;

import java.util.List;

public class DeployementInput extends TouchEvent
{

    /**
     * Set by touchMove once the finger leaves the first square; null after touchDown until then.
     */
    private Direction mDirection;

    private Square mFirstSquare;

    private Square mLastSquare;

    /**
     * Ship length in squares; touchMove resets it to 0 and it stays 0 while the finger is on the
     * first square.
     */
    private int mSize;

    public DeployementInput(GLBattlefield grid, GameController gameController)
    {
        super(grid, gameController);
    }

    @Override
    public void touchDown(float x, float y)
    {
        // Clearing the previous gesture's values matters because calculateShipPosition returns
        // null while mDirection is null.
        mLastSquare = null;
        mDirection = null;
        mFirstSquare = getSquare(x, y);
        lightSquares(mFirstSquare, mFirstSquare, false);
    }

    @Override
    public void touchMove(float x, float y)
    {
        mSize = 0;
        Square tempSquare = getSquare(x, y);
        if (!mFirstSquare.equals(tempSquare))
        {
            // Same row gives HORIZONTAL and same column gives VERTICAL. A diagonal point matches
            // neither and keeps the direction already set; with none set, the else branch below
            // projects onto the first square's column.
            if (mFirstSquare.getI() == tempSquare.getI())
            {
                mDirection = Direction.HORIZONTAL;
            }
            if (mFirstSquare.getJ() == tempSquare.getJ())
            {
                mDirection = Direction.VERTICAL;
            }
            if (mDirection == Direction.HORIZONTAL)
            {
                mLastSquare = new Square(mFirstSquare.getI(), getJ(x));
                // Length counts both ends: a first J of 2 and a finger J of 5 give |2 - 5| + 1 =
                // 4.
                mSize = (Math.abs(mFirstSquare.getJ() - getJ(x))) + 1;
            }
            else
            {
                mLastSquare = new Square(getI(y), mFirstSquare.getJ());
                mSize = (Math.abs(mFirstSquare.getI() - getI(y))) + 1;
            }
        }
        else
        {
            mLastSquare = tempSquare;
        }
        lightSquares(mFirstSquare, mLastSquare, mGameController.isPositionShipCorrect(calculateShipPosition(mFirstSquare, mLastSquare), mSize));
    }

    @Override
    public void touchUp(float x, float y)
    {
        Ship shipTemp = mGameController.setShip(calculateShipPosition(mFirstSquare, mLastSquare), mSize);
        // When setShip gives null, any ship already in the armada with an equal position and the
        // same size is removed.
        if (shipTemp == null)
        {
            deleteShip(mFirstSquare, mLastSquare);
        }
        unlightSquare();
    }

    /**
     * Takes the end with the smaller row or column index as the origin, whichever way the drag
     * went. A horizontal drag from (3,5) to (3,2) gives 2 - 5 <= 0, so the origin is (3,2).
     */
    private ShipPosition calculateShipPosition(Square firstSquare, Square lastSquare)
    {

        ShipPosition shipPosition = null;

        if (mDirection == Direction.HORIZONTAL)
        {
            if (lastSquare.getJ() - firstSquare.getJ() <= 0)
            {
                shipPosition = new ShipPosition(lastSquare.getI(), lastSquare.getJ(), mDirection);
            }
            else
            {
                shipPosition = new ShipPosition(firstSquare.getI(), firstSquare.getJ(), mDirection);
            }
        }
        if (mDirection == Direction.VERTICAL)
        {
            if (lastSquare.getI() - firstSquare.getI() <= 0)
            {
                shipPosition = new ShipPosition(lastSquare.getI(), lastSquare.getJ(), mDirection);
            }
            else
            {
                shipPosition = new ShipPosition(firstSquare.getI(), firstSquare.getJ(), mDirection);
            }
        }
        return shipPosition;
    }

    private void lightSquares(Square firstSquare, Square lastSquare, boolean positionPossible)
    {
        if (firstSquare != null && lastSquare != null)
        {
            mGrid.setSelectedSquares(firstSquare, lastSquare, positionPossible);
        }
    }

    private void unlightSquare()
    {
        mGrid.unselectSquares();
    }

    /**
     * Stops at the first matching ship for which GameController.deleteShip reports success; a
     * false result goes on to the next match.
     */
    private void deleteShip(Square firstSquare, Square lastSquare)
    {
        ShipPosition shipPosition = calculateShipPosition(mFirstSquare, mLastSquare);
        List<Ship> shipList = mGameController.getArmada().getShipsList();
        for (Ship ship : shipList)
        {
            if (ship.getShipPosition().equals(shipPosition) && ship.getSize() == mSize)
            {
                if (mGameController.deleteShip(ship))
                {
                    break;
                }
            }
        }
    }

}
