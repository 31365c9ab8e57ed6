/*
 * Base for touch handlers that map screen coordinates onto cells of a GLBattlefield and act
 * through a GameController; subclasses supply the down, move and up handling.
 */
package ca.ralbezo.bataillenavale.event;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.opengl.GLBattlefield;

public abstract class TouchEvent {
  protected GLBattlefield mGrid;
  protected GameController mGameController;

  public TouchEvent(GLBattlefield grid, GameController gameController) {
    this.mGrid = grid;
    this.mGameController = gameController;
  }

  public abstract void touchDown(float x, float y);
  public abstract void touchMove(float x, float y);
  public abstract void touchUp(float x, float y);

  /**
   * Both the coordinate and the cell size are truncated to int before dividing, so x=125.7 with a
   * column width of 40.9 gives 125/40 = 3; the row i comes from y and the column j from x.
   */
  protected Square getSquare(float x, float y) {
    int j = (int)x / (int)mGrid.getColumnWidth();
    int i = (int)y / (int)mGrid.getLineHeight();
    return new Square(i, j);
  }

  protected int getI(float y) {
    return (int)y / (int)mGrid.getLineHeight();
  }

  protected int getJ(float x) {
    return (int)x / (int)mGrid.getColumnWidth();
  }
}
