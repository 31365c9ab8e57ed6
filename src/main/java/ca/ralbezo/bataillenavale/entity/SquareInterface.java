/*
 * Lets ship status ask a square only whether it has been attacked.
 */
package ca.ralbezo.bataillenavale.entity;

public interface SquareInterface
{

    public boolean isAttacked();

}
