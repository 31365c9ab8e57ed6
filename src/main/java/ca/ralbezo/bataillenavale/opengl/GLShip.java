package ca.ralbezo.bataillenavale.opengl;

/**
 * A ship on a grid: a rectangle textured with a vertical ship image.
 */
public class GLShip extends GLRectangle {

	public GLShip(float x, float y, float xLength, float yLength) {
		super(x, y, xLength, yLength);
	}

	/**
	 * Turns the texture a quarter turn, so the vertical image lies along a horizontal ship.
	 */
	public void setHorizontalTexture() {
		this.setTextureCoordinates(new float[] {
				1.0f, 1.0f,
				1.0f, 0.0f,
				0.0f, 1.0f,
				0.0f, 0.0f
		});
	}
}
