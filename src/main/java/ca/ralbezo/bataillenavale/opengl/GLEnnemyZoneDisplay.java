/*
 * Renders the opponent's zone: the background, then the grid, then any queued cannonball
 * animations on each frame. Each surface change rebuilds the background, the grid and the touch
 * input at the new size, registers the display as an observer, and replays the opponent's sunk
 * ships, hits and misses onto the new grid. An "attackResultEnnemyZone" notification is moved to
 * the UI thread, where it queues a CannonballAnimation that later frames draw on the GL thread.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import ca.ralbezo.bataillenavale.GameControllerInterface;
import ca.ralbezo.bataillenavale.MyActivity;
import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.WarzoneActivity;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.input.EnnemyZoneInput;
import ca.ralbezo.bataillenavale.opengl.animation.Animation;
import ca.ralbezo.bataillenavale.opengl.animation.CannonballAnimation;
import ca.ralbezo.bataillenavale.util.BitmapUtil;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class GLEnnemyZoneDisplay extends GLDisplay implements Observer{

	
	/** List to manage animations.*/
	protected CopyOnWriteArrayList<Animation> animations;
	
	/** Media player used to play sounds. */
	protected MediaPlayer mPlayer;
	
	/** Instance of WarzoneActivity. */
	protected WarzoneActivity mWarzone;
	
	/**
	 * Created with one permit and handed to every EnnemyZoneInput built in preInitialisation.
	 */
	private final Semaphore mAnimationSemaphore;
	
	public GLEnnemyZoneDisplay(Context context) {
		super();
		// The context must be a WarzoneActivity, or this cast throws ClassCastException.
		mWarzone = (WarzoneActivity) context;
		
		animations = new CopyOnWriteArrayList<Animation>();
		mAnimationSemaphore = new Semaphore(1);
	}
	
	public void animation() {
		// CopyOnWriteArrayList iterates over a snapshot. Removing an animation inside the loop
		// cannot throw, and animations added from the UI thread while a frame runs are drawn from
		// the next frame on.
		for (Animation anim:animations){
			// An animation whose draw returns true is dropped from the list and is not drawn
			// again.
			if (anim.draw()){
				animations.remove(anim);
			}
			anim.isAnimationOver();
		}
	}
	
	/**
	 * Release the background bitmap and the grid bitmaps.
	 */
	public void clean() {
		// The bitmap is static, so it is shared with the player zone display. Recycling it here
		// forces the next preInitialisation of either display to reload it.
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
		// Requires preInitialisation to have run, because mBackground and mGrid are null before
		// that.
		mBackground.cleanBitmap();
		mGrid.cleanBitmap();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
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
		animation();
	}
	
	public void drawShot(AttackResult attackresult){
		// The current view size is passed so the animation matches the grid as it is now sized.
		animations.add(new CannonballAnimation(this, mGrid, attackresult, mWidth, mHeight));	
	}

	public Context getContext(){
		return mWarzone;
	}
	
	
	public void playSound(int item){
		Log.e("playSound", "item : " + item);
		// Any earlier player is stopped and released before a new one replaces it.
		if(mPlayer != null){
			mPlayer.stop();
			mPlayer.release();
		}
		int value;
		AudioManager audioManager = (AudioManager) mWarzone.getSystemService(Context.AUDIO_SERVICE);
		value = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		mPlayer = MediaPlayer.create(mWarzone, item);
		// The volume step is scaled to the gain from 0 to 1 that setVolume takes
		float volume = (float) value / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// For example, a system volume of 3 out of a maximum of 7 gives a gain of about 0.43 on
		// both channels.
		mPlayer.setVolume(volume, volume);
		mPlayer.start();
	}
	
	/**
	 * Initialize attributes.
	 */
	public void preInitialisation() {

		// Loaded once at the size in force at that time, then reused on later size changes until
		// clean nulls it.
		if (mBackgroundBitmap == null) {
			mBackgroundBitmap = BitmapUtil.bitmapLoader(R.drawable.water_background, mWarzone.getApplicationContext(), mWidth, mHeight);
		}

		// Rebuilt on every surface change, at the new size
		mBackground = new GLBackground(0.0f, 0.0f, mWidth, mHeight);
		mBackground.loadBitmap(mBackgroundBitmap);

		// Fetched only once, so later surface changes keep the same controller.
		if (mGameController == null) {
			mGameController = mWarzone.getGameController();
		}
		
		
		// The grid is rebuilt on every surface change because the size may differ, and the touch
		// input with it. The state below is then replayed from the opponent's map onto the new grid.
		mGrid = new GLBattlefield(mWarzone, mWidth, mHeight, mGameController.getMap().getLength(), mGameController.getMap().getHeight());

		// Registration is repeated on every surface change.
		mGameController.addObserver(this);
		// A new input is built so touches map onto the newly sized grid.
		mTouchEvent = new EnnemyZoneInput(mGrid, mGameController, mAnimationSemaphore);
		
		GameControllerInterface gameControllerEnnemy = mGameController.getOpponentGameController();
		
		// Only sunk ships are drawn, so the positions of the opponent's remaining ships stay
		// hidden.
		for (Ship ship: gameControllerEnnemy.getArmada().getShipsList()) {
			if (ship.getShipStatus().isSunk()) {
				mGrid.setShipOnMap(ship);
			}
		}
		Map map = gameControllerEnnemy.getMap();
		
		  Square square;
		  
		  // i runs over rows up to getHeight and j over columns up to getLength. Hit and miss are
		  // checked separately, so one square gets whichever marks apply.
		  for(int i = 0; i < map.getHeight(); i++) {
			  for(int j = 0; j < map.getLength(); j++) {
				  square = map.getSquare(i, j);
			
				  if(square.isShipHit()){
					  mGrid.putSquareHit(square);
				  }
				  
				  if(square.isMissed())
					  mGrid.putSquareMiss(square);
				 
			  }
		  }
		
	}
		
	@Override
	public void update(String name, final Object objectUpdated) {
		// Notifications with any other name are ignored.
		if (name.equals("attackResultEnnemyZone")){
			// The shot is queued from the UI thread while the GL thread iterates over the
			// animations list.
			mWarzone.runOnUiThread(new MyActivity.UpdateThread(objectUpdated){
				@Override
				public void run(){
					Log.e(getClass().getSimpleName(), "avant attackResult");
					AttackResult attackResult = (AttackResult) obj;
					drawShot(attackResult);
				}
			});
		}
	}
}
