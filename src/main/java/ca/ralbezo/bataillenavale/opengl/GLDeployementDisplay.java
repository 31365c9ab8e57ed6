/*
 * Renders the deployment screen, a water background under the ship grid, and keeps the grid in
 * step with ships the game controller places or removes. The context must be a
 * DeployementActivity, which supplies the game controller and the UI thread that applies each
 * change.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.content.Context;

import ca.ralbezo.bataillenavale.DeployementActivity;
import ca.ralbezo.bataillenavale.MyActivity;
import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.input.DeployementInput;
import ca.ralbezo.bataillenavale.util.BitmapUtil;

import javax.microedition.khronos.opengles.GL10;

public class GLDeployementDisplay extends GLDisplay implements Observer {
	protected DeployementActivity mDeployement;
	
	public GLDeployementDisplay(Context context){
		mDeployement = (DeployementActivity) context;
	}
	
	@Override
	public void draw(GL10 gl) {
		mBackground.draw(gl);
		mGrid.draw(gl);
	}
	
	@Override
	public void preInitialisation() {
		// The background bitmap is loaded once, at the first surface size, and reused after that.
		if(mBackgroundBitmap == null){
			mBackgroundBitmap = BitmapUtil.bitmapLoader(R.drawable.water_background,
					mDeployement.getApplicationContext(), mWidth, mHeight);
		}
		
		// The background, the grid and its input are rebuilt on every surface change, at the new size
		mBackground = new GLBackground(0, 0, mWidth, mHeight);
		mBackground.loadBitmap(mBackgroundBitmap);

		// The controller is fetched and this display registered as its observer only once, so
		// repeated surface changes do not register it twice.
		if(mGameController == null){
			mGameController = mDeployement.getGameController();
			mGameController.addObserver(this);
		}
		// The map's length gives the number of columns and its height the number of lines.
		mGrid = new GLBattlefield(mDeployement, mWidth, mHeight, 
				mGameController.getMap().getLength(), mGameController.getMap().getHeight());
		
		mTouchEvent = new DeployementInput(mGrid, mGameController);
	}
	
	public void clean(){
		if(mBackgroundBitmap != null)
			mBackgroundBitmap.recycle();
		mBackgroundBitmap = null;
		
		mBackground.cleanBitmap();
		mGrid.cleanBitmap();
	}

	@Override
	public void update(String id, final Object obj) {
		// Only "setShip" and "deleteShip" are handled. Each change is posted to the UI thread
		// rather than applied on the notifying thread.
		if(id.equals("setShip"))
			mDeployement.runOnUiThread(new MyActivity.UpdateThread(obj){

				@Override
				public void run() {
					Ship shipTemp = (Ship) obj;
					mGrid.setShipOnMap(shipTemp);
				}
			});
		
		if(id.equals("deleteShip"))
			mDeployement.runOnUiThread(new MyActivity.UpdateThread(obj){

				@Override
				public void run() {
					Ship shipTemp = (Ship) obj;
					mGrid.eraseShip(shipTemp);
				}
			});
	}
}
