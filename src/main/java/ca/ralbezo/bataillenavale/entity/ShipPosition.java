/*
 * An origin square and an orientation with no setters, compared on all three fields. equals and
 * hashCode agree, so equal positions also hash alike in hash-based collections.
 */
package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

/**
 * Where a ship starts (i, j) and the way it lies from there. Equal by value.
 */
public class ShipPosition implements Serializable
{
    private static final long serialVersionUID = 7264921573022546263L;

    private int i;

    private int j;

    private Direction direction;

    public ShipPosition(int i, int j, Direction direction)
    {
        this.i = i;
        this.j = j;
        this.direction = direction;
    }

    public int getI()
    {
        return i;
    }

    public int getJ()
    {
        return j;
    }

    public Direction getDirection()
    {
        return direction;
    }

    @Override
    public int hashCode()
    {
        // Example: i=2, j=3 and a null direction give (31*2+3)*31 + 0 = 65*31 = 2015.
        return (31 * i + j) * 31 + (direction == null ? 0 : direction.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof is also false for null, so equals(null) returns false without a cast.
        if (!(obj instanceof ShipPosition))
        {
            return false;
        }
        ShipPosition other = (ShipPosition)obj;
        return i == other.i && j == other.j && direction == other.direction;
    }

    @Override
    public String toString()
    {
        return "ShipPosition [i=" + i + ", j=" + j + ", direction=" + direction + "]";
    }
}
