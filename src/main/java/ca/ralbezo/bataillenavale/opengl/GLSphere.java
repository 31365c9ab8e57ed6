/*
 * Builds a red mesh of sphere patches drawn as one triangle strip. The constructor passes a radius
 * and an x/y offset to createSphere, which computes every vertex and gives them sequential
 * indices. Each coordinate is taken from the angles a and j in degrees, then shifted by -X on x,
 * +Y on y and -Z on z.
 */
package ca.ralbezo.bataillenavale.opengl;

import javax.microedition.khronos.opengles.GL10;

public class GLSphere extends GLMesh {

	/**
	 * Holds the number of floats, not vertices: 22 values of j times 90 values of a times 12
	 * coordinates per step gives 23760 floats, which is 7920 vertices.
	 */
	private static final int VERTEX_COUNT = 23760;
	private static final int SPACE = 4;
	
	public GLSphere(float radius, float x, float y) {
		super(GL10.GL_TRIANGLE_STRIP);

		createSphere(radius, x, y, 0);

		setColor(1.0f, 0.0f, 0.0f, 1.0f);
	}
	
	void createSphere(float r, float X, float Y, float Z){
		
		
		float [] coords  = new float[VERTEX_COUNT];
		// One index per vertex of three coordinates: the short counter i reaches 23759 and its
		// index i / 3 reaches 7919.
		short [] indices = new short[VERTEX_COUNT / 3];
		
		short i           = 0;
		
		// Each step emits four points (12 coordinates) of a patch of the sphere.
		for(double j = 0; j <= 86; j = j + SPACE) {
			for(double a = 0; a <= 356; a = a + SPACE) {
				
				// The same index is written once for each of a vertex's three coordinates. It is x
				// = r·cos a·cos j, y = r·cos a·sin j and z = r·sin a, before the offsets.
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos(a * Math.PI / 180) * Math.cos(j * Math.PI / 180) - X);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos(a / 180 * Math.PI) * Math.sin(j / 180 * Math.PI) + Y);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.sin(a / 180 * Math.PI) - Z);
				i++;
				
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos(a / 180 * Math.PI) * Math.cos((SPACE + j) / 180 * Math.PI) - X);
				i++;	
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos(a / 180 * Math.PI) * Math.sin((SPACE + j) / 180 * Math.PI) + Y);
				i++;		
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.sin(a / 180 * Math.PI) - Z);
				i++;

				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos((SPACE + a) / 180 * Math.PI) * Math.cos(j / 180 * Math.PI) - X);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos((SPACE + a) / 180 * Math.PI) * Math.sin(j / 180 * Math.PI) + Y);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.sin((SPACE + a) / 180 * Math.PI) - Z);
				i++;
				
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos((SPACE + a) / 180 * Math.PI) * Math.cos((SPACE + j) / 180 * Math.PI) - X);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.cos((SPACE + a) / 180 * Math.PI) * Math.sin((SPACE + j) / 180 * Math.PI) + Y);
				i++;
				indices[i / 3] = (short) (i / 3);
				coords[i]  = (float) (r * Math.sin((SPACE + a) / 180 * Math.PI) - Z);
				i++;
			}
		}
		
		
		// Indices are just 0 to n-1 in order, one per vertex written.
		this.setIndices(indices);
		this.setVertices(coords);
	}
}
