package ca.ralbezo.bataillenavale;

/**
 * Static holder for one GameController; null until setGameController is called.
 */
public class SharedObjects {
	public static GameController gameController;

	/** 
	 * Returns the game controller.
	 * @return
	 */
	public static GameController getGameController() {
		return gameController;
	}

	/**
	 * Allows to register the game controller
	 * @param gameController
	 */
	public static void setGameController(GameController gameController) {
		SharedObjects.gameController = gameController;
	}

}
