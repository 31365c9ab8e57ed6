/*
 * Gives a view a single clean method for releasing the graphics resources it holds.
 */
package ca.ralbezo.bataillenavale.opengl;

public interface GLView {
	
	/**
	 * Clean object.
	 */
	public abstract void clean();
	
}
