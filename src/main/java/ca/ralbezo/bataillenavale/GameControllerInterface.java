/*
 * Lists the calls one game controller makes on its opponent's controller, whether that is an
 * object in the same process or one reached through NetworkController; GameController implements
 * it.
 */
package ca.ralbezo.bataillenavale;

import ca.ralbezo.bataillenavale.entity.Armada;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.entity.Player;

import java.io.Serializable;

public interface GameControllerInterface extends Serializable{
    public AttackResult askShootPosition(int iIndex, int jIndex);

    public void changeTurn();
    
    public Armada getArmada();
    
    public Map getMap();
    
    public String ping(String testTexte);
    
    public void ready();
    
    public AttackResult shootPosition(int iIndex, int jIndex);

    public Player whoAreYou();

    public void whoIAm(Player otherPlayer);
    
}
