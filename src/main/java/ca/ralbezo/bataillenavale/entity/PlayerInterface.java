/*
 * Lets other code read a player's name, its only member.
 */
package ca.ralbezo.bataillenavale.entity;

public interface PlayerInterface
{

    public String getName();

}
