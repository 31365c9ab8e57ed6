package ca.ralbezo.bataillenavale.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLLine extends GLMesh {

	/**
	 * Constructor
	 * 
	 * @param startX, x coordinate of the starting point.
	 * @param startY, y coordinate of the starting point.
	 * @param endX, x coordinate of the ending point.
	 * @param endY, y coordinate of the ending point.
	 */
	public GLLine(float startX, float startY, float endX, float endY) {
		super(GL10.GL_LINES);
		
		short[] indices = {
				0, 1
		};
		
		// The two endpoints lie at z = 0, and indices 0 and 1 join them into one segment.
		float[] vertices = { 
				startX, startY, 0.0f,
				endX, endY, 0.0f,
		};
		
		this.setIndices(indices);
		this.setVertices(vertices);
		// Colour channels are fractions of 255: 41/255 ≈ 0.16 and 167/255 ≈ 0.65, with half alpha.
		this.setColor(0.0f, 41.0f/255.0f, 167.0f/255.0f, 0.5f);
	}
}
