/*
 * Implements the GLSurfaceView renderer callbacks shared by the zone displays. Creating the
 * surface sets fixed depth and shading state. Each size change sets a perspective projection,
 * stores the view size and then calls preInitialisation, so subclasses build their meshes at the
 * current size. Each frame clears the buffers and places the camera before the subclass draw runs.
 * Touch events are passed to mTouchEvent by action type, once a subclass has set it.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.event.TouchEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLDisplay implements GLSurfaceView.Renderer {
	/** Background bitmap. */
	protected static Bitmap mBackgroundBitmap;
	
	/** Instance of GameController. */
	protected GameController mGameController;
	
	/** TouchEvent object to manage object's touch. */
	protected TouchEvent mTouchEvent;

	/** OpenGL Grid. */
	protected GLBattlefield mGrid;
	
	/** Background. */
	protected GLBackground mBackground;
	
	/** Width of the OpenGL view. */
	protected int mWidth;
	
	/** Height of the OpenGL view. */
	protected int mHeight;
	
	/**
	 * Engine initialization.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl , EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
	
	/**
	 * Draw the frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
			
		// The camera sits 1000 units above the view centre and looks down the negative z axis with
		// y up. With the frustum set in onSurfaceChanged, one unit on the z = 0 plane then spans
		// one pixel.
		GLU.gluLookAt(gl, (float)mWidth / 2, (float)mHeight / 2, 1000.0f, (float)mWidth/2, (float)mHeight/2, -10.0f, 0.0f, 1.0f, 0.0f);
		draw(gl);
    }
	
	/**
	 * Set the view properties.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		mHeight = height;
		mWidth = width;
		// At the near plane (distance 1) the half-width is mWidth/2000, which scales to mWidth/2
		// at distance 1000. For example, a width of 800 gives plus or minus 0.4 at the near plane
		// and x from 0 to 800 around the camera centre at 400.
		gl.glFrustumf(-(float)mWidth/2000, (float)mWidth/2000, -(float)mHeight/2000, (float)mHeight/2000, 1.0f, 1000.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Runs after mWidth and mHeight are updated, because subclasses size their bitmaps and
		// grids from them.
		preInitialisation();
	}
	
	/**
	 * Initialize attributes.
	 */
	public abstract void preInitialisation();
	
	/**
	 * Draw vertex and indice buffers.
	 * 
	 * @param gl The GL10 instance
	 */
	public abstract void draw(GL10 gl);

	/**
	 * Process touch event.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		if (mTouchEvent != null) {
			if(e.getAction() == MotionEvent.ACTION_UP)
	    		mTouchEvent.touchUp(x, y);
	    	if(e.getAction() == MotionEvent.ACTION_DOWN)
	    		mTouchEvent.touchDown(x, y);
	    	if(e.getAction() == MotionEvent.ACTION_MOVE)
	    		mTouchEvent.touchMove(x, y);
		}
		
		// The event is always consumed, even when no mTouchEvent is set, so the view keeps
		// receiving the move and up events after a down.
		return true;
	}
	
}
