/*
 * Square OpenGL surface for the deployment screen that draws with a GLDeployementDisplay and
 * passes every touch to it.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ca.ralbezo.bataillenavale.util.log.Log;

class DeployementView extends GLSurfaceView implements GLView{
	
	private GLDeployementDisplay renderer;

	public DeployementView(Context context, AttributeSet attrs) {
		super(context,attrs);
		renderer = new GLDeployementDisplay(context);
		setRenderer(renderer);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent e) {
        return renderer.onTouchEvent(e);
    }
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		// Both sides take the size the height spec allows, so the view is square and its width
		// follows its height.
		int width=0, height=0;
		width=height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void clean(){
		Log.e(getClass().getSimpleName(), "clean");
		renderer.clean();
		// A garbage collection is requested after the renderer frees its bitmaps.
		System.gc();
	}
}
