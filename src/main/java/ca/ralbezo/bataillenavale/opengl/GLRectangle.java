package ca.ralbezo.bataillenavale.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLRectangle extends GLMesh {

	/**
	 * Empty Constructor
	 */
	public GLRectangle() {
		// Default is a 100 by 100 rectangle at the origin.
		this(0.0f, 0.0f, 100.0f, 100.0f);
	}
	
	/**
	 * Constructor
	 * 
	 * @param x,
	 *            x coordinate of the top left corner.
	 * @param y,
	 *            y coordinate of the top left corner.
	 * @param xLength,
	 *            length on the x axis.
	 * @param yLength,
	 *            length on the y axis.
	 */ 
	public GLRectangle(float x, float y, float xLength, float yLength) {
		super(GL10.GL_TRIANGLES);
		

		// Two triangles, 0-1-2 and 1-3-2, cover the quad.
		short[] indices = {
				0, 1, 2,
				1, 3, 2
		};
		
		// Vertices are inset by 1 unit on each side and are relative to x and y. An xLength of 100
		// gives x from 1 to 99.
		float[] vertices = { 
				1.0f, 1.0f, 0.0f,
				xLength -1.0f, 1.0f, 0.0f,
				1.0f, yLength -1.0f, 0.0f,
				xLength -1.0f, yLength -1.0f, 0.0f,
		};
		
		this.x = x;
		this.y = y;

		this.setIndices(indices);
		this.setVertices(vertices);
		// t is flipped, so the low-y vertices take the bitmap's last row and the image appears
		// upright with y up.
		this.setTextureCoordinates( new float[] {
				0.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 0.0f,
				1.0f, 0.0f
		});
	}

	/**
	 * Move and resize the rectangle.
	 * 
	 * @see GLRectangle
	 */
	public void setPosition(float x, float y, float xLength, float yLength) {
		this.x = x;
		this.y = y;

		float[] vertices = { 
				1.0f, 1.0f, 0.0f,
				xLength -1.0f, 1.0f, 0.0f,
				1.0f, yLength -1.0f, 0.0f,
				xLength -1.0f, yLength -1.0f, 0.0f,
		};
		// Only the vertices change. The indices and texture coordinates set in the constructor
		// still apply.
		this.setVertices(vertices);
		
	}
}
