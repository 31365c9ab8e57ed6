/*
 * Records the outcome of one shot at square (i, j): whether a ship was hit or sunk, whether the
 * game ended, and whether the square had already been attacked. Each constructor chains into the
 * four-argument one, which sets the sunk and already-attacked flags to false before the other
 * constructors overwrite them. Only the already-attacked flag can change after construction.
 */
package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

public class AttackResult implements Serializable
{

    private static final long serialVersionUID = 1812831418396134165L;

    private int i;

    private int j;

    private boolean isGameOver;

    private boolean isAShipHit;

    private boolean shipSunk;

    /**
     * Set only by the constructor that takes a ship; the other constructors leave it null.
     */
    private ShipInterface ship;

    private boolean squareAlreadyAttacked;

    public boolean isGameOver()
    {
        return isGameOver;
    }

    public boolean isAShipHit()
    {
        return isAShipHit;
    }

    public boolean isAShipSunk()
    {
        return shipSunk;
    }

    public ShipInterface getShipSunk()
    {
        return ship;
    }

    public int getI()
    {
        return i;
    }

    public int getJ()
    {
        return j;
    }

    public boolean isSquareAlreadyAttacked()
    {
        return squareAlreadyAttacked;
    }

    public void setSquareAlreadyAttacked(boolean squareAlreadyHit)
    {
        squareAlreadyAttacked = squareAlreadyHit;
    }

    public AttackResult(int i, int j, boolean isGameOver, boolean isAShipHit)
    {
        this.i = i;
        this.j = j;
        this.isGameOver = isGameOver;
        this.isAShipHit = isAShipHit;
        shipSunk = false;
        squareAlreadyAttacked = false;
    }

    public AttackResult(int i, int j, boolean isGameOver, ShipInterface ship, boolean shipSunk)
    {
        // Passing a ship implies a hit, so isAShipHit is forced to true.
        this(i, j, isGameOver, true);
        this.shipSunk = shipSunk;
        this.ship = ship;
    }

    public AttackResult(int i, int j, boolean isGameOver, boolean isAShipHit, boolean squareAlreadyHit)
    {
        this(i, j, isGameOver, isAShipHit);
        squareAlreadyAttacked = squareAlreadyHit;
    }

    public String toString()
    {
        String result;
        // Each later check replaces the message, so a hit that sinks a ship and ends the game
        // yields only "game is over ;".
        if (isAShipHit)
        {
            result = "A ship was shoot ;";
            if (shipSunk)
            {
                result = "the ship is down : " + ship + " ;";
            }

            if (isGameOver)
            {
                result = "game is over ;";
            }
        }
        else
        {
            result = "Not ship was shoot ;";
        }
        return result;
    }
}
