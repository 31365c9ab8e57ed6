package ca.ralbezo.bataillenavale;

import ca.ralbezo.bataillenavale.entity.Player;

import java.io.Serializable;

/**
 * 
 * This interface describes the behavior of the DeployementView
 * 
 * 
 */
public interface DeployementIHMInterface extends Serializable {

	/**
	 * This method will make the button ready from VISIBLE to INVISIBLE
	 */
	public void blockReadyButton();

	/**
	 * This method will close the current popup if any
	 */
	public void closePopup();

	/**
	 * This method will be called to show that the opponent left the game
	 */
	public void opponentDisconnected(boolean rematch);

	/**
	 * This method will display a message about the Waiting of a player
	 */
	public void printPopup(String message);

	/**
	 * This method will be called to put a player from "idle" mode to the
	 * "ready" mode.
	 */
	public void readyPlayer(Player entity);

	/**
	 * This method is called when a second player join the Deployement phase.
	 */
	public void secondPlayerJoin(final Player player);

	/**
	 * Used to initialize the opponent player
	 */
	public void setOpponentPlayer(Player player);

	/**
	 * This method will be called to switch to Warzone view.
	 */
	public void switchViewToWarzone();

	/**
	 * This method will be called to put the button READY from {INVISIBLE} to
	 * {VISIBLE}.
	 */
	public void unblockReadyButton();

	/**
	 * 
	 * This method will be called to put a player from "ready" mode to the
	 * "unready" mode.
	 */
	public void unreadyPlayer(Player player);

}
