package ca.ralbezo.bataillenavale.ia;

import android.os.Handler;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Player;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.ia.entity.ProbabilityMap;
import ca.ralbezo.bataillenavale.util.log.Log;

public class GameControllerComputer extends GameController {
  private static final long serialVersionUID = 1L;
  protected static final int WAITING_TIME_MSEC = 1000;
  private final ProbabilityMap probabilityMap;
  private final Handler handler;

  /**
   * This class represent the Game Controller of the Computer.
   * @param playerComputer : Player representing the computer. Attribute level
   *                          will define the hardness of computer.
   */
  public GameControllerComputer(Player playerComputer) {
    super(playerComputer);
    this.generateMap();
    // get Probability Map at the correct level
    this.probabilityMap = ProbabilityMap.create(playerComputer.getLevel());
    // Handler() binds to the Looper of the thread running this constructor, so every attack runs
    // on that thread.
    handler = new Handler();
  }

  @Override
  public void changeTurn() {
    super.changeTurn();
    // if the computer is the one who plays
    if (this.getMyPlayer().isMyTurn()) {
      // The spawned thread only posts the attack. The shot runs one second later on the handler's
      // thread, which is not held meanwhile.
      Thread t = new Thread() {
        @Override
        public void run() {
          handler.postDelayed(new AttackThread(), WAITING_TIME_MSEC);
        }
      };
      t.start();
    }
  }

  /**
   * This class represent the attack command of computer. compute next square to hit in the opponent battlefield
   */
  public class AttackThread implements Runnable {
    @Override
    public void run() {
      Square squareToHit = probabilityMap.getNextSquareToHit();
      Log.e("AttackThread :", "C : next Square to Hit will be " + squareToHit);
      AttackResult attackResult = opponentGameController.shootPosition(squareToHit.getI(), squareToHit.getJ());
      probabilityMap.squareStatusChange(squareToHit.getI(), squareToHit.getJ(), attackResult);
      
      // This changeTurn checks isMyTurn again and schedules another attack only if it is still the
      // computer's turn.
      getOpponentGameController().changeTurn();
      GameControllerComputer.this.changeTurn();
    }
  }
}
