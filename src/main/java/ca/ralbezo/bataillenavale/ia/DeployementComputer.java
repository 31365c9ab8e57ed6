/*
 * Deployment-screen callbacks for the computer side, with every method left empty, so readiness
 * changes, joins, popups, button blocking and view switches sent to it have no visible effect.
 */
package ca.ralbezo.bataillenavale.ia;

import ca.ralbezo.bataillenavale.DeployementIHMInterface;
import ca.ralbezo.bataillenavale.entity.Player;

public class DeployementComputer implements DeployementIHMInterface {
  private static final long serialVersionUID = -6592710307171657159L;

  @Override
  public void unreadyPlayer(Player secondPlayer) {
  }

  @Override
  public void readyPlayer(Player secondPlayer) {

  }

  @Override
  public void secondPlayerJoin(Player secondPlayer) {

  }

  @Override
  public void printPopup(String string) {

  }

  @Override
  public void closePopup() {

  }

  @Override
  public void unblockReadyButton() {

  }

  @Override
  public void switchViewToWarzone() {

  }

  @Override
  public void setOpponentPlayer(Player secondPlayer) {
  }

  /**
   * Not marked as an override, unlike the boolean overload below; both do nothing.
   */
  public void opponentDisconnected() {

  }

  @Override
  public void blockReadyButton() {

  }

  @Override
  public void opponentDisconnected(boolean asking) {

  }

}
