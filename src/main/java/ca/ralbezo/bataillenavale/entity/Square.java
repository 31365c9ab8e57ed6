package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

/**
 * One square (i, j) of a map: the ship lying on it, if any, and whether it has been shot. Two
 * squares are equal when they have the same coordinates.
 */
public class Square implements SquareInterface, Serializable
{
    private static final long serialVersionUID = -6416338627585716436L;

    private int i;

    private int j;

    private Ship ship;

    private boolean attacked;

    public Square(int i, int j)
    {
        this.i = i;
        this.j = j;
    }

    public int getI()
    {
        return i;
    }

    public int getJ()
    {
        return j;
    }

    public Ship getShip()
    {
        return ship;
    }

    public void setShip(Ship ship)
    {
        this.ship = ship;
    }

    public void attack()
    {
        attacked = true;
    }

    @Override
    public boolean isAttacked()
    {
        return attacked;
    }

    public boolean isShip()
    {
        return ship != null;
    }

    public boolean isShipHit()
    {
        return attacked && isShip();
    }

    public boolean isMissed()
    {
        return attacked && !isShip();
    }

    @Override
    public int hashCode()
    {
        return 31 * i + j;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Square))
        {
            return false;
        }
        Square other = (Square)obj;
        return i == other.i && j == other.j;
    }

    @Override
    public String toString()
    {
        return "Square [i=" + i + ", j=" + j + "]";
    }
}
