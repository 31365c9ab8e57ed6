package ca.ralbezo.bataillenavale.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ca.ralbezo.bataillenavale.util.log.Log;

/**
 * This class manage the player zone OpenGl view. 
 */
class PlayerZoneView extends GLSurfaceView implements GLView {
	
	/** GLDisplay derived class instance. */
	private GLPlayerZoneDisplay renderer;
	
	/**
	 * Constructor
	 */
	public PlayerZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		renderer = new GLPlayerZoneDisplay(context);
		// The renderer must exist before setRenderer, which starts the GL thread.
		this.setRenderer(renderer);
	}
	
	/**
	 * Process touch event.
	 */
	@Override
 	public boolean onTouchEvent(MotionEvent e) {
		// Touches are forwarded to the renderer, which always reports them as consumed.
		return renderer.onTouchEvent(e);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;

		width = getDefaultSize( getSuggestedMinimumWidth(), widthMeasureSpec ); 
		// The height is forced to equal the measured width, so the view is always square.
		setMeasuredDimension(width, width);
	}
	
	/**
	 * Clean GL and call the garbage collector.
	 */
	@Override
	public void clean() {
		Log.e(getClass().getSimpleName(), "clean");
		renderer.clean();
		// Requests a collection after the bitmaps are recycled.
		System.gc();
	}
}
