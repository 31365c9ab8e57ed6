/*
 * Holds a ship's size plus its placement and status, both null until set. Armada creates ships by
 * size and sets both fields back to null when it deletes a ship. The position getters read through
 * the placement, so they need it set first.
 */
package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

public class Ship implements ShipInterface, Serializable
{
    private static final long serialVersionUID = -4308137078307557557L;
    // TODO Delete it ?
    private int size;

    private ShipPosition shipPosition;

    private ShipStatusInterface shipStatus;

    public Ship(int size)
    {
        super();
        this.size = size;
        this.shipPosition = null;
        this.shipStatus = null;
    }

    @Override
    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public ShipPosition getShipPosition()
    {
        return shipPosition;
    }

    public void setShipPosition(ShipPosition shipPosition)
    {
        this.shipPosition = shipPosition;
    }

    /**
     * Null until a status is set; Armada.isAllArmadaSunk calls isSunk on it for every listed ship.
     */
    @Override
    public ShipStatusInterface getShipStatus()
    {
        return shipStatus;
    }

    public void setShipStatus(ShipStatusInterface shipStatus)
    {
        this.shipStatus = shipStatus;
    }

    @Override
    public String toString()
    {
        return "Ship [size=" + size + ", shipPosition=" + shipPosition + ", shipStatus=" + shipStatus + "]";
    }

    /**
     * Throws a NullPointerException if called before a position has been set.
     */
    @Override
    public int getPositionI()
    {
        return shipPosition.getI();
    }

    @Override
    public int getPositionJ()
    {
        return shipPosition.getJ();
    }

    @Override
    public Direction getDirection()
    {
        return shipPosition.getDirection();
    }

}
