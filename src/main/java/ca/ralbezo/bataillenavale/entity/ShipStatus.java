/*
 * Decides whether a ship is sunk from the squares it covers: sunk exactly when every square
 * reports being attacked.
 */
package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;
import java.util.Arrays;

public class ShipStatus implements ShipStatusInterface, Serializable
{

    private static final long serialVersionUID = 2041878043509890544L;

    private SquareInterface[] squares;

    @Override
    public boolean isSunk()
    {
        // Stops at the first unattacked square, so three squares with only the first two attacked
        // give false. An empty array counts as sunk.
        for (int i = 0; i < squares.length; i++)
        {
            if (!squares[i].isAttacked()) { return false; }
        }
        return true;
    }

    public ShipStatus(Square[] squares)
    {
        super();
        this.squares = squares;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ShipStatus))
        {
            return false;
        }
        ShipStatus other = (ShipStatus)obj;
        // Compares element by element in order, so the same squares in another order are not
        // equal.
        if (!Arrays.equals(squares, other.squares))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return (isSunk() ? "isSunk" : "isNotSunk");
    }

}
