/*
 * Renders the player's own zone: the background, then a grid showing every ship of the player's
 * armada along with the hits and misses recorded on the player's map, rebuilt on each surface size
 * change. An "attackResultPlayerZone" notification is handled on the UI thread. It marks the
 * attacked square as hit or missed and plays a bomb or splash sound through the SoundController
 * instance. No touch input is set, so the inherited onTouchEvent only consumes events.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.content.Context;

import ca.ralbezo.bataillenavale.MyActivity;
import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.WarzoneActivity;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.util.BitmapUtil;
import ca.ralbezo.bataillenavale.util.SoundController;

import javax.microedition.khronos.opengles.GL10;

public class GLPlayerZoneDisplay extends GLDisplay implements Observer {

	/** Instance of WarzoneActivity. */
	protected WarzoneActivity mWarzone;

	/**
	 * Constructor
	 */
	public GLPlayerZoneDisplay(Context context) {
		super();
		mWarzone = (WarzoneActivity) context;
	}

	/**
	 * Release the background bitmap and the grid bitmaps.
	 */
	public void clean() {
		// The static bitmap is shared with the enemy zone display, so clearing it here also makes
		// that display reload it.
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
		// Requires preInitialisation to have run, because mBackground and mGrid are null before
		// that.
		mBackground.cleanBitmap();
		mGrid.cleanBitmap();
	}

	/**
	 * Draw vertex and indice buffers.
	 * 
	 * @param gl The GL10 instance
	 */
	@Override
	public void draw(GL10 gl) {

		mBackground.draw(gl);
		mGrid.draw(gl);

	}
	
	
	/**
	 * Initialize attributes.
	 */
	public void preInitialisation() {

		if (mBackgroundBitmap == null) {
			mBackgroundBitmap = BitmapUtil.bitmapLoader(R.drawable.water_background, mWarzone.getApplicationContext(), mWidth, mHeight);
		}

		// Rebuilt on every surface change, at the new size
		mBackground = new GLBackground(0.0f, 0.0f, mWidth, mHeight);
		mBackground.loadBitmap(mBackgroundBitmap);

		if (mGameController == null) {
			mGameController = mWarzone.getGameController();
		}
		
		
		mGrid = new GLBattlefield(mWarzone, mWidth, mHeight, mGameController.getMap().getLength(), mGameController.getMap().getHeight());

		mGameController.addObserver(this);

		// Every ship is shown, sunk or not, unlike the opponent's zone, which shows only sunk
		// ships.
		for (Ship ship: mGameController.getArmada().getShipsList()) {
			mGrid.setShipOnMap(ship);
		}
		
		Map map = mGameController.getMap();
		  Square square;
		  
		  // i is the row, up to getHeight, and j the column, up to getLength. A square gets each
		  // mark that applies.
		  for(int i = 0; i < map.getHeight(); i++) {
			  for(int j = 0; j < map.getLength(); j++) {
				  square = map.getSquare(i, j);
				  if(square.isShipHit())
					  mGrid.putSquareHit(square);
				  if(square.isMissed())
					  mGrid.putSquareMiss(square);
			  }
		  }
		
	}
	@Override
	public void update(String name, final Object obj) {

		if (name.equals("attackResultPlayerZone")){
			mWarzone.runOnUiThread(new MyActivity.UpdateThread(obj){
				@Override
				public void run(){
					AttackResult attackresult;
					attackresult = (AttackResult) obj;
					// A result can arrive before the first preInitialisation has built the grid.
					// In that case, or when the result is null, it is dropped.
					if(mGrid == null || attackresult == null) {
						return;
					}
					if(attackresult.isAShipHit()){
						// Marks a fresh Square built from the result's row and column, then plays
						// the hit sound.
						mGrid.putSquareHit(new Square(attackresult.getI(),attackresult.getJ()));
						SoundController instance = SoundController.getInstance();
						instance.playSound(mWarzone, R.raw.bomb);
					}
					else{
						mGrid.putSquareMiss(new Square(attackresult.getI(),attackresult.getJ()));
						SoundController instance = SoundController.getInstance();
						instance.playSound(mWarzone, R.raw.water_splash);
					}
				}
			});
		}
	}
}
