/*
 * Read-only view of a ship: its placement, size and status, with equals and toString restated.
 */
package ca.ralbezo.bataillenavale.entity;

public interface ShipInterface
{

    public int getPositionI();

    public int getPositionJ();

    public Direction getDirection();

    public int getSize();

    public ShipStatusInterface getShipStatus();

    @Override
    public boolean equals(Object obj);

    @Override
    public String toString();

}
