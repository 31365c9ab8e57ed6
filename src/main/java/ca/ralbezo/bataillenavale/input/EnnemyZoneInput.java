/*
 * Aims and fires on the opponent's grid: a target mark follows the finger square by square, and
 * lifting the finger shoots at that square through GameController.askShootPosition. After a shot
 * that counts, the turn changes on both this player's controller and the opponent's controller
 * while the semaphore passed to the constructor is held.
 */
package ca.ralbezo.bataillenavale.input;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.event.TouchEvent;
import ca.ralbezo.bataillenavale.opengl.GLBattlefield;

import java.util.concurrent.Semaphore;

public class EnnemyZoneInput extends TouchEvent
{

    private Square mLastSquareTouched;

    private Semaphore mChangementTour;

    public EnnemyZoneInput(GLBattlefield grid, GameController gameController, Semaphore changementTour)
    {
        super(grid, gameController);
        mChangementTour = changementTour;
    }

    @Override
    public void touchDown(float x, float y)
    {
        mLastSquareTouched = getSquare(x, y);
        drawTarget(mLastSquareTouched);
    }

    @Override
    public void touchMove(float x, float y)
    {
        Square tempSquare = getSquare(x, y);
        // Redraws only when the finger crosses into another square, erasing the old mark first.
        if (!tempSquare.equals(mLastSquareTouched))
        {
            eraseTarget();
            mLastSquareTouched = tempSquare;
            drawTarget(mLastSquareTouched);
        }
    }

    @Override
    public void touchUp(float x, float y)
    {
        eraseTarget();
        Square square = getSquare(x, y);
        // Only indices 0 to 9 on both axes are fired at; a release off the grid, such as on row
        // 10, just removes the mark.
        if (square.getI() < 0 || square.getI() >= 10 || square.getJ() < 0 || square.getJ() >= 10)
        {
            return;
        }

        AttackResult result = mGameController.askShootPosition(square.getI(), square.getJ());

        // A null result, an already attacked square or the end of the game leaves the turn
        // unchanged.
        if (result != null && !result.isSquareAlreadyAttacked() && !result.isGameOver())
        {
            try
            {
                mChangementTour.acquire();
                mGameController.changeTurn();
                mGameController.getOpponentGameController().changeTurn();
                mChangementTour.release();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void drawTarget(Square square)
    {
        mGrid.drawTarget(square);
    }

    public void eraseTarget()
    {
        mGrid.eraseTarget();
    }

}
