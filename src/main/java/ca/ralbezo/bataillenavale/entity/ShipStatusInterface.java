/*
 * Lets callers ask whether a ship is sunk without knowing how that is tracked.
 */
package ca.ralbezo.bataillenavale.entity;

public interface ShipStatusInterface
{

    public boolean isSunk();

}
