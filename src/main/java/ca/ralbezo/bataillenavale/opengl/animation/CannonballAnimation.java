/*
 * Flies a cannonball in a straight line from a point at height 900 down to the centre of the
 * attacked grid square, then records the attack on the grid. Each draw call first runs update,
 * which either moves the ball one step or, once its height is below zero, flags it as landed and
 * erases it. In the same draw call a landed ball marks the square hit or miss, plays a bomb or
 * splash sound and reveals a sunk ship; otherwise the ball is placed at its new position.
 */
package ca.ralbezo.bataillenavale.opengl.animation;

import android.graphics.Bitmap;

import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.opengl.GLBattlefield;
import ca.ralbezo.bataillenavale.opengl.GLEnnemyZoneDisplay;
import ca.ralbezo.bataillenavale.opengl.GLRectangle;
import ca.ralbezo.bataillenavale.util.log.Log;

public class CannonballAnimation implements Animation {

	private static Bitmap mTargetTexture;
	private final GLBattlefield mGrid;
	private final Square square;
	private final GLEnnemyZoneDisplay mGLEnnemyZoneDisplay;
	private boolean isCannonBallOver;
	private GLRectangle mRectangle;
	private final AttackResult attackResult;
	private final float x0;
	private final float y0;
	private final float z0;
	private final float xf;
	private final float yf;
	private final float zf;
	private final float vecDirectx;
	private final float vecDirecty;
	private final float vecDirectz;
	private float x;
	private float y;
	private float z;
	private final float speedEnd;
	private final float speedInit;
	private final float zStart;

	public CannonballAnimation(GLEnnemyZoneDisplay pGLEnnemyZoneDisplay, GLBattlefield pGrid,
			AttackResult pAttackResult, final float pX0, final float pY0) {
		speedEnd = 20;
		speedInit = 10;
		zStart = 900;
		mGLEnnemyZoneDisplay = pGLEnnemyZoneDisplay;
		mGrid = pGrid;
		square = new Square(pAttackResult.getI(), pAttackResult.getJ());
		isCannonBallOver = false;

		attackResult = pAttackResult;

		// The start point uses half of the given coordinates, at height zStart.
		this.x0 = pX0 / 2;
		this.y0 = pY0 / 2;
		this.z0 = zStart;
		// The target is the square's centre; rows count from the top while y grows upward, so with
		// 10 lines, row 0 sits at 9.5 line heights.
		this.xf = (this.square.getJ() + 0.5f) * mGrid.getColumnWidth();
		this.yf = (mGrid.getLineNumber() - (this.square.getI() + 0.5f)) * mGrid.getLineHeight();
		this.zf = 0;
		this.vecDirectx = this.xf - this.x0;
		this.vecDirecty = this.yf - this.y0;
		this.vecDirectz = this.zf - this.z0;

		this.x = this.x0;
		this.y = this.y0;
		this.z = this.z0;

		Log.e("CannonballAnimation : ", "Start CannonballAnimation " + " (x,y,z) = (" + this.x0 + " , " + this.y0
				+ " , " + this.z0 + ") to " + " (x,y,z) = (" + this.xf + " , " + this.yf + " , " + this.zf + ")");

	}

	/**
	 * Moves the cannonball and draws it, or marks the target square once it has landed.
	 */
	@Override
	public boolean draw() {
		this.update();

		Log.e("CannonballAnimation : ", "Draw ball (x,y,z) = (" + this.x + " , " + this.y + " , " + this.z + ")");

		// Once landed, every further call repeats update, the marking and the sound, so callers
		// must stop calling after the first true.
		boolean isOver = false;
		if (isCannonBallOver) {
			if (attackResult.isAShipHit()) {
				mGrid.putSquareHit(square);
				mGLEnnemyZoneDisplay.playSound(R.raw.bomb);

				if (attackResult.isAShipSunk())
					mGrid.setShipOnMap((Ship) attackResult.getShipSunk());
			} else {
				mGrid.putSquareMiss(square);
				mGLEnnemyZoneDisplay.playSound(R.raw.water_splash);
			}

			isOver = true;

		} else {
			mGrid.putCannonBall(this.x, this.y, this.z);
		}

		return isOver;

	}

	@Override
	public boolean isAnimationOver() {
		return this.isCannonBallOver;
	}

	public void update() {
		Log.e("CannonballAnimation : ", "update ball");
		// The ball keeps moving while z is zero or above, so landing is only detected one step
		// after it passes the target plane.
		if (this.z < 0) {
			this.isCannonBallOver = true;

			mGrid.eraseCannonBall();
			Log.e("CannonballAnimation : ", "Anim over");

		} else {
			Log.e("CannonballAnimation : ", "On mouvement");
			// This value divides the whole path vector, so it sets the fraction moved per step: at
			// z 900 it is 10 (z falls to 810), at 810 it is 11, and it nears 20 at the ground, so
			// the ball slows as it descends.
			float speed = speedEnd + (speedInit - speedEnd) * (this.z / zStart);

			this.x += this.vecDirectx / speed;
			this.y += this.vecDirecty / speed;
			this.z += this.vecDirectz / speed;

		}

		try {
			finalize();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

	}
}
