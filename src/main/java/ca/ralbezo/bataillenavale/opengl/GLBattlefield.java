/*
 * Holds the drawable objects of one game grid (grid lines, a selection rectangle, ships, hit and
 * miss marks, a target and a cannon ball) and turns grid squares into OpenGL coordinates. Row i is
 * counted from the top while y grows upward, so a square's bottom edge is at (lineNumber - (i +
 * 1)) * lineHeight and its left edge at j * columnWidth. Game-side calls add, move or hide objects
 * while draw renders them. The per-square maps are concurrent, and the single objects are locked
 * while they change or draw. The textures are static, loaded once and shared by every instance
 * until cleanBitmap releases them.
 */
package ca.ralbezo.bataillenavale.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.Square;
import ca.ralbezo.bataillenavale.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLBattlefield {
	
	private List<GLLine> mGLLineList = new ArrayList<GLLine>();
	private GLRectangle mRectangle;
	private ConcurrentHashMap<Ship, GLShip> mGLShipMap = new ConcurrentHashMap<Ship, GLShip>();
	private ConcurrentHashMap<Square, GLRectangle> mGLHitList = new ConcurrentHashMap<Square, GLRectangle>();
	private ConcurrentHashMap<Square, GLRectangle> mGLMissList = new ConcurrentHashMap<Square, GLRectangle>();
	private GLRectangle mTarget;
	private GLRectangle mCannonBall;
	
	private int mLineNumber;
	private int mColumnNumber;
	private float mLineHeight;
	private float mColumnWidth;
	
	private static Map<Integer, Bitmap> mShipTexture;
	private static Bitmap mHitTexture;
	private static Bitmap mTargetTexture;
	private static Bitmap mCannonTexture;
	private static Bitmap mMissTexture;

	/**
	 * Constructeur de la grille
	 * @param context 
	 * 
	 * @param panelWidth Largeur du cadrillage a afficher
	 * @param panelHeight Hauteur du cadrillage a afficher
	 * @param columnNumber Nombre de colonne pour cetet grille
	 * @param lineNumber Nombre de ligne pour cetet grille
	 */
	@SuppressLint("UseSparseArrays")
	public GLBattlefield(Context context, int panelWidth, int panelHeight, int columnNumber, int lineNumber) {
		mColumnNumber = columnNumber;
		mLineNumber = lineNumber;
		// Cell size in pixels: a 500-wide panel with 10 columns gives columns 50 wide.
		mColumnWidth = (float)panelWidth/mColumnNumber;
		mLineHeight = (float)panelHeight/mLineNumber;
		
		// In that example the vertical lines fall at x = 0, 50, ... 450. This loop stops before
		// the right edge, and the next loop stops before the top edge.
		for(float i=0; i<panelWidth; i+=mColumnWidth){
			mGLLineList.add(new GLLine(i,0,i,panelHeight));
		}
		for(float i=0; i<panelHeight; i+=mLineHeight)
			mGLLineList.add(new GLLine(0,i, panelWidth, i));
		
		// Loaded only while null, so a grid built later reuses bitmaps sized for the first panel.
		// Keys are ship sizes 2 to 5. Each bitmap is 2/10 of the panel wide and size * 2/10 of it
		// tall, so size 3 gives 6/10 of the height.
		if(mShipTexture == null){
			mShipTexture = new HashMap<Integer, Bitmap>();
			mShipTexture.put(2, BitmapUtil.bitmapLoader(R.drawable.ship_size_3, context, panelWidth*2/10,panelHeight*4/10));
			mShipTexture.put(3, BitmapUtil.bitmapLoader(R.drawable.ship_size_4, context, panelWidth*2/10,panelHeight*6/10));
			mShipTexture.put(4, BitmapUtil.bitmapLoader(R.drawable.ship_size_5, context, panelWidth*2/10,panelHeight*8/10));
			mShipTexture.put(5, BitmapUtil.bitmapLoader(R.drawable.ship_size_6, context, panelWidth*2/10,panelHeight));
		}
		if(mHitTexture == null)
			mHitTexture = BitmapUtil.bitmapLoader(R.drawable.hitfire, context, panelWidth/5, panelHeight/5);
		if(mCannonTexture == null)
			mCannonTexture = BitmapUtil.bitmapLoader(R.drawable.cannonball, context, panelWidth, panelHeight);
		if(mMissTexture == null)
			mMissTexture = BitmapUtil.bitmapLoader(R.drawable.hitwater, context, panelWidth/5, panelHeight/5);
		if(mTargetTexture == null)
			mTargetTexture = BitmapUtil.bitmapLoader(R.drawable.target, context, panelWidth, panelHeight);
	}
	
	/**
	 * Dessiner la texture du cadrillage
	 * 
	 * @param gl Interface Graphic Library (OpenGL ES)
	 */
	public void draw(GL10 gl){
		for(GLLine gll : mGLLineList)
			gll.draw(gl);
		if(mRectangle != null)
			synchronized (mRectangle) {
				mRectangle.draw(gl);
			}
		// Reading through keySet and then get can meet an entry removed in between, hence the null
		// checks.
		for(Ship ship: mGLShipMap.keySet()){
			GLShip glship = mGLShipMap.get(ship);
			if(glship != null)
				glship.draw(gl);
		}
		for(Square square: mGLHitList.keySet()){
			GLRectangle hit = mGLHitList.get(square);
			if(hit != null)
				hit.draw(gl);
		}
		for(Square square: mGLMissList.keySet()){
			GLRectangle miss = mGLMissList.get(square);
			if(miss != null)
				miss.draw(gl);
		}
		if(mTarget != null)
			synchronized (mTarget) {
				mTarget.draw(gl);
			}
		if(mCannonBall != null)
			synchronized (mCannonBall) {
				mCannonBall.draw(gl);
			}
		
	}

	/**
	 * Mettre une balle de cannon aux position x y 
	 * 
	 * @param x Position en abscisse
	 * @param y Position en Ordonnee
	 */
	public void putCannonBall(float x, float y, float z) {
		// x and y are the ball's centre; moving back half a cell puts a one-cell square around it.
		// With 50-pixel cells, (120, 80) gives a rectangle starting at (95, 55).
		x -= mColumnWidth/2;
		y -= mLineHeight/2;
		if(mCannonBall == null){
			mCannonBall = new GLRectangle(x , y , mColumnWidth, mLineHeight);
			mCannonBall.loadBitmap(mCannonTexture);
		}
		else{
			synchronized (mCannonBall) {
				mCannonBall.setPosition(x, y, mColumnWidth, mLineHeight);
			}
		}
		mCannonBall.z = z;
	}
	
	/**
	 * Cacher la balle de cannon
	 */
	public void eraseCannonBall(){
		// Hidden by shrinking to zero size, so the rectangle and its texture stay in place for the
		// next putCannonBall.
		if(mCannonBall != null)
			synchronized (mCannonBall) {
				mCannonBall.setPosition(0, 0, 0, 0);
			}
	}
	
	/**
	 * Dessiner Miss sur le cadrilage
	 * 
	 * @param square carre vise
	 */
	public void putSquareMiss(Square square) {
		float x = square.getJ() * mColumnWidth;
		// With 10 lines of height 50, square i = 0, j = 3 gives x = 150, y = 450, which is the top
		// row. A mark put again for the same square replaces the earlier one.
		float y = (mLineNumber - (square.getI() + 1)) * mLineHeight;
		GLRectangle miss = new GLRectangle(x , y, mColumnWidth, mLineHeight);
		miss.loadBitmap(mMissTexture);
		mGLMissList.put(square, miss);
	}
	
	/**
	 * Enlever l'effet miss d'un carre du cadrillage
	 * 
	 * @param square carre vise
	 */
	public void removeSquareMiss(Square square){
		mGLMissList.remove(square);
	}
	
	/**
	 * Dessiner Hit sur le cadrilage
	 * 
	 * @param square carre vise
	 */
	public void putSquareHit(Square square) {
		float x = square.getJ() * mColumnWidth;
		float y = (mLineNumber - (square.getI() + 1)) * mLineHeight;
		GLRectangle hit = new GLRectangle(x , y, mColumnWidth, mLineHeight);
		hit.loadBitmap(mHitTexture);
		mGLHitList.put(square, hit);
	}
	
	/**
	 * Enlever l'effet hit d'un carre du cadrillage
	 * 
	 * @param square carre vise
	 */
	public void removeSquareHit(Square square){
		mGLHitList.remove(square);
	}


	public void drawTarget(Square square) {
		// The target covers five cells each way, centred on the square. With 10 lines, 50-pixel
		// cells and square (4, 4), x runs from 100 to 350 and y from 150 to 400, around the
		// square's centre (225, 275). Near an edge it reaches past the grid.
		float x1 = (square.getJ() - 2) * mColumnWidth;
		float y1 = (mLineNumber - (square.getI() + 3)) * mLineHeight;
		float x2 = (square.getJ() + 3) * mColumnWidth;
		float y2 = (mLineNumber - (square.getI() - 2)) * mLineHeight;
		float width = x2 - x1;
		float height = y2 - y1;
		
		if(mTarget == null){
			mTarget = new GLRectangle(x1, y1, width, height);
			mTarget.loadBitmap(mTargetTexture);
		}
		else{
			synchronized (mTarget) {
				mTarget.setPosition(x1, y1, width, height);
			}
		}
	}

	public void eraseTarget() {
		if(mTarget != null)
			synchronized (mTarget) {
				mTarget.setPosition(0, 0, 0, 0);
			}
	}

	public void setSelectedSquares(Square firstSquare, Square lastSquare, boolean positionPossible) {
		// The rectangle spans firstSquare to lastSquare inclusive, in either order.
		float x1 = firstSquare.getJ() * mColumnWidth;
		float y1 = (mLineNumber - (firstSquare.getI() + 1)) * mLineHeight;
		float x2 = (lastSquare.getJ() + 1) * mColumnWidth;
		float y2 = (mLineNumber - lastSquare.getI()) * mLineHeight;
		float width = x2 - x1;
		float height = y2 - y1;
		
		// When the second corner lies below or to the left of the first, the size comes out zero
		// or less. Flipping it, adding two cells and starting one cell before x2 or y2 restores
		// the full span. With 10 lines of 50 pixels, first i = 3 and last i = 5 give a height of
		// -50, corrected to 150 from y = 200, which covers rows 3 to 5.
		if(height <= 0){
			height = -height + 2*mLineHeight;
			y1 = y2 - mLineHeight;
		}
		if(width <= 0){
			width = -width + 2*mColumnWidth;
			x1 = x2 - mColumnWidth;
		}

		if(mRectangle == null)
			mRectangle = new GLRectangle(x1, y1 , width, height);
		else
			synchronized (mRectangle) {
				mRectangle.setPosition(x1, y1, width, height);
			}
		synchronized (mRectangle) {
			// Faint green marks a possible placement; stronger red marks an impossible one.
			if(positionPossible)
				mRectangle.setColor(0f, 0.3f, 0f, 0.05f);
			else
				mRectangle.setColor(0.5f, 0f, 0f, 0.2f);
		}
		
	}

	public void unselectSquares() {
		if(mRectangle != null)
			synchronized (mRectangle) {
				mRectangle.setPosition(0, 0, 0, 0);
			}
	}

	public void setShipOnMap(Ship ship) {
		// A horizontal ship spans size columns from its square. A vertical one spans size rows
		// downward, which gives a height of (2 - size) cells, corrected below.
		float x1 = ship.getPositionJ() * mColumnWidth;
		float y1 = (mLineNumber - (ship.getPositionI() + 1)) * mLineHeight;
		float x2,y2;
		if(ship.getDirection() == Direction.HORIZONTAL){
			x2 = (ship.getPositionJ()+ ship.getSize()) * mColumnWidth;
			y2 = (mLineNumber - ship.getPositionI()) * mLineHeight;		
		}
		else{
			x2 = (ship.getPositionJ() + 1) * mColumnWidth;
			y2 = (mLineNumber - (ship.getPositionI() + ship.getSize() - 1)) * mLineHeight;
			
		}
		float width = x2 - x1;
		float height = y2 - y1;
		
		// For a vertical ship of size 3 at i = 2, with 10 lines of 50 pixels, the height is -50,
		// corrected to 150 from y = 250, covering rows 2 to 4. Size 2 gives 0, which is corrected
		// to two cells.
		if(height <= 0){
			height = -height + 2*mLineHeight;
			y1 = y2 - mLineHeight;
		}
		if(width <= 0){
			width = -width + 2*mColumnWidth;
			x1 = x2 - mColumnWidth;
		}
		
		
		GLShip tempBoat = new GLShip(x1, y1, width, height);

		// The texture is chosen by ship size. The bitmaps are taller than they are wide, so
		// horizontal ships switch to the horizontal texture mode.
		tempBoat.loadBitmap(mShipTexture.get(ship.getSize()));
		if(ship.getDirection() == Direction.HORIZONTAL)
			tempBoat.setHorizontalTexture();
		
		// Keyed by the ship, so setting the same ship again replaces its drawing instead of adding
		// a copy.
		mGLShipMap.put(ship, tempBoat);
	}

	public void eraseShip(Ship ship) {
		mGLShipMap.remove(ship);
	}

	public float getColumnWidth() {
		return mColumnWidth;
	}

	public float getLineHeight() {
		return mLineHeight;
	}
	
	public float getLineNumber() {
		return mLineNumber;
	}
	
	/**
	 * Recycles the shared static textures and nulls them so the next constructor loads them again,
	 * then lets each object free its own bitmap.
	 */
	public void cleanBitmap(){
		if(mHitTexture != null)
			mHitTexture.recycle();
		mHitTexture = null;
		
		if(mCannonTexture != null)
			mCannonTexture.recycle();
		mCannonTexture = null;
		
		if(mMissTexture != null)
			mMissTexture.recycle();
		mMissTexture = null;
		
		if(mTargetTexture != null)
			mTargetTexture.recycle();
		mTargetTexture = null;
		
		if(mShipTexture != null){
			for(Integer taille: mShipTexture.keySet()){
				Bitmap bitmap = mShipTexture.get(taille);
				bitmap.recycle();
			}
		}
		mShipTexture = null;
			
		if(mRectangle != null)
			mRectangle.cleanBitmap();
		if(mTarget != null)
			mTarget.cleanBitmap();
		for(Ship ship: mGLShipMap.keySet()){
			GLShip glship = mGLShipMap.get(ship);
			if(glship != null)
				glship.cleanBitmap();
		}
		for(Square square: mGLHitList.keySet()){
			GLRectangle hit = mGLHitList.get(square);
			if(hit != null)
				hit.cleanBitmap();
		}
		for(Square square: mGLMissList.keySet()){
			GLRectangle miss = mGLMissList.get(square);
			if(miss != null)
				miss.cleanBitmap();
		}
	}
}
