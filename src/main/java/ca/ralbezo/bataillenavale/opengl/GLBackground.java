package ca.ralbezo.bataillenavale.opengl;

/**
 * The textured rectangle behind a grid.
 */
public class GLBackground extends GLRectangle {

	public GLBackground(float x, float y, float xLength, float yLength) {
		super(x, y, xLength, yLength);
	}
}
