/*
 * Keeps a mesh's geometry in direct, native-order NIO buffers that OpenGL ES 1.0 reads from client
 * memory, and issues the whole draw call in draw(GL10). Subclasses supply vertices, indices and
 * optional texture coordinates through the protected setters, and callers set the colour and the
 * bitmap. loadBitmap only records the bitmap and raises a flag. The texture is generated and
 * uploaded later, inside draw, through the GL object passed in.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 1.0 mesh: vertex, index, colour and texture buffers drawn with the mode given to the
 * constructor (GL_LINES, GL_TRIANGLES, GL_TRIANGLE_STRIP...), translated by x, y, z. A loaded
 * bitmap becomes its texture on the next draw.
 */
public class GLMesh {

	/**
	 * The offset is applied with glTranslatef between a push and a pop, so it moves only this
	 * mesh.
	 */
	public float x = 0;
	public float y = 0;
	public float z = 0;

	private final int mMode;
	private FloatBuffer mVerticesBuffer;
	private ShortBuffer mIndicesBuffer;
	private FloatBuffer mTextureBuffer;
	/**
	 * Stays -1 until setIndices runs; draw returns early while the index buffer is null, so -1 is
	 * never used as a count.
	 */
	private int mNumOfIndices = -1;
	/**
	 * Starts as opaque white, so a mesh with no setColor call is drawn with full colour and no
	 * transparency.
	 */
	private final float[] mRgba = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	private Bitmap mBitmap;
	private boolean mShouldLoadTexture = false;
	/**
	 * -1 means no texture has been generated; draw draws untextured until this and the texture
	 * buffer are both set.
	 */
	private int mTextureId = -1;

	public GLMesh(int mode) {
		mMode = mode;
	}

	public void draw(GL10 gl) {
		// Nothing is drawn until both vertices and indices have been given.
		if (mVerticesBuffer == null || mIndicesBuffer == null)
			return;
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVerticesBuffer);
		gl.glColor4f(mRgba[0], mRgba[1], mRgba[2], mRgba[3]);

		// The upload waits for draw because it needs the GL object. The flag is cleared even when
		// loadGLTexture returns early on a null or recycled bitmap, so each loadBitmap gets one
		// try.
		if (mShouldLoadTexture) {
			loadGLTexture(gl);
			mShouldLoadTexture = false;
		}
		boolean textured = mTextureId != -1 && mTextureBuffer != null;
		if (textured) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		}

		// Push and pop keep the translation from adding up over meshes and frames.
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glDrawElements(mMode, mNumOfIndices, GL10.GL_UNSIGNED_SHORT, mIndicesBuffer);
		gl.glPopMatrix();

		// Turns off only the states this method turned on, so the next mesh starts without
		// texturing, arrays or blending.
		if (textured) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
	}

	protected void setVertices(float[] vertices) {
		mVerticesBuffer = floatBuffer(vertices);
	}

	protected void setIndices(short[] indices) {
		// Two bytes per short; GL reads the buffer in native byte order, and position(0) makes it
		// read from the first index.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		mIndicesBuffer = byteBuffer.asShortBuffer();
		mIndicesBuffer.put(indices);
		mIndicesBuffer.position(0);
		mNumOfIndices = indices.length;
	}

	protected void setTextureCoordinates(float[] textureCoords) {
		mTextureBuffer = floatBuffer(textureCoords);
	}

	public void setColor(float red, float green, float blue, float alpha) {
		mRgba[0] = red;
		mRgba[1] = green;
		mRgba[2] = blue;
		mRgba[3] = alpha;
	}

	public void loadBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mShouldLoadTexture = true;
	}

	/**
	 * Forgets the bitmap; its owner recycles it.
	 */
	public void cleanBitmap() {
		mBitmap = null;
		mShouldLoadTexture = false;
	}

	private void loadGLTexture(GL10 gl) {
		if (mBitmap == null || mBitmap.isRecycled())
			return;
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Uploads the bitmap as mipmap level 0 at its own pixel size into the texture bound just
		// above.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// Four bytes per float. For example, four vertices of three floats each make 12 floats,
		// which is 48 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
