/*
 * Acts as a computer opponent in a battleship game: it places its own ships at random, then
 * chooses where to shoot. squaresToPlay holds the squares not yet shot at, and playingSquares
 * holds the hits on the ship currently being hunted. play shoots a random remaining square when no
 * hit is pending; otherwise playSquareNext aims next to the recorded hits. Every shot result goes
 * back through compute, which updates both lists. The constructor places the ships and builds the
 * square list before it calls ready().
 */
package ca.ralbezo.bataillenavale;

import ca.ralbezo.bataillenavale.entity.Armada;
import ca.ralbezo.bataillenavale.entity.AttackResult;
import ca.ralbezo.bataillenavale.entity.Direction;
import ca.ralbezo.bataillenavale.entity.Map;
import ca.ralbezo.bataillenavale.entity.Ship;
import ca.ralbezo.bataillenavale.entity.ShipPosition;
import ca.ralbezo.bataillenavale.entity.Square;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BatailleNavaleComputer extends GameController {

	private static final long serialVersionUID = -1890019330319065333L;

	/**
	 * Starts as every map square in column order; random shots draw from it, and compute removes
	 * each square once it has been shot.
	 */
	private List<Square> squaresToPlay;
	/**
	 * Hits in the order they landed, since the last sink; the first entry is the first hit on the
	 * hunted ship.
	 */
	private final List<Square> playingSquares;
	
	public BatailleNavaleComputer(GameController gc) {
		super();
		
		placeShips();
		
		this.squaresToPlay = getSquaresFromMap();
		this.playingSquares = new ArrayList<Square>(0);
		
		ready();
	}
	
	/**
	 * A hit starts or extends the hunt and a sink ends it. The shot square leaves squaresToPlay
	 * whatever the result, so random mode never draws it again.
	 */
	public void compute(AttackResult result, Square square) {
		if (result.isAShipHit()) {
			playingSquares.add(square);
		}
		else if (result.isAShipSunk()) {
			playingSquares.clear();
		}		
		else if (result.isGameOver()) {
			
		}
		squaresToPlay.remove(square);
	}
	
	/**
	 * Linear scan; on ties the earliest square in the list is kept because the comparison is
	 * strict.
	 */
	private Square getMaxI(List<Square> squares) {
		int i = 0;
		Square square = null;
		for (int j = 0; j < squares.size(); j++) {
			Square squareTmp = squares.get(j);
			if (squareTmp.getI() > i) {
				i = squareTmp.getI();
				square = squareTmp;
			}
		}
		return square;
	}
	
	private Square getMaxJ(List<Square> squares) {
		int j = 0;
		Square square = null;
		for (int i = 0; i < squares.size(); i++) {
			Square squareTmp = squares.get(i);
			if (squareTmp.getJ() > j) {
				j = squareTmp.getJ();
				square = squareTmp;
			}
		}
		return square;
	}
	
	private Square getMinI(List<Square> squares) {
		// The sentinel only works for maps with fewer than 100000 rows.
		int i = 100000;
		Square square = null;
		for (int j = 0; j < squares.size(); j++) {
			Square squareTmp = squares.get(j);
			if (squareTmp.getI() < i) {
				i = squareTmp.getI();
				square = squareTmp;
			}
		}
		return square;
	}
	
	private Square getMinJ(List<Square> squares) {
		int j = 100000;
		Square square = null;
		for (int i = 0; i < squares.size(); i++) {
			Square squareTmp = squares.get(i);
			if (squareTmp.getJ() < j) {
				j = squareTmp.getJ();
				square = squareTmp;
			}
		}
		return square;
	}
	
	/**
	 * The position is not checked against ship size or map edges; placeShips retries until setShip
	 * accepts it.
	 */
	public ShipPosition getRandPosition() {
		Map map = super.getMap();
		
		Random rand = new Random();
		int i = rand.nextInt(map.getHeight());
		int j = rand.nextInt(map.getLength());
		
		int tmp = rand.nextInt(2);
		
		Direction direction;
		if (tmp == 0) {
			direction = Direction.HORIZONTAL;
		}
		else {
			direction = Direction.VERTICAL;
		}
		
		ShipPosition position = new ShipPosition(i, j, direction);
		
		return position;
	}
	
	/**
	 * Square (i, j) ends up at index i + j*height; with height 10, square (3, 2) is at index 23.
	 * playSquareNext relies on this layout for its index arithmetic.
	 */
	public List<Square> getSquaresFromMap(){ 
		Map map = super.getMap();
		
		int height = map.getHeight();
		int length = map.getLength();
		
		List<Square> squares = new ArrayList<Square>(height*length);
		for (int j = 0; j < length; j++) {
			for (int i = 0; i < height; i++) {
				squares.add(map.getSquare(i, j));
			}
		}
		return squares;
	}
	
	public List<Square> getSquaresToPlay() {
		return this.squaresToPlay;
	}
	
	public void placeShips() {
		Armada armada = super.getArmada();
		
		// keep placing ships of the same size while the armada still has some
		int size = 2;
		// continue skips size++, so one size is placed repeatedly until isShipSizeAvailable turns
		// false after setShip consumes it.
		while (size <= 5) {
			if (armada.isShipSizeAvailable(size)) {
				ShipPosition position = getRandPosition();
				Ship ship = super.setShip(position, size);
				// A null result is treated as a rejected placement, so new random positions are
				// tried until one fits.
				while (ship == null) {
					position = getRandPosition();
					ship = super.setShip(position, size);
				} 
				continue;
			}
			size++;
		}
	}
	
	/**
	 * err is never changed, so play always returns 0.
	 */
	public int play() {
		int err = 0;
		Random rand = new Random();

		if (!playingSquares.isEmpty()) {
			playSquareNext(playingSquares);
		}
		else {
			int i = rand.nextInt(squaresToPlay.size());
			Square square = squaresToPlay.get(i);
			
			AttackResult result = super.shootPosition(square.getI(), square.getJ());
			compute(result, square);
		}
		return err;
	}
	
	public void playSquareNext(List<Square> squares) {
		Random rand = new Random();
		
		Square square = squares.get(0);
		Square nextSquare = square;
		
		int deltaI, deltaJ;
		int squareI = square.getI();
		int squareJ = square.getJ();
		deltaI = 0;
		deltaJ = 0;
		int mHeight = super.getMap().getHeight();
		// squares of the map, column by column
		List<Square> mapSquares = getSquaresFromMap();
		
		// With a single hit the ship's orientation is unknown, so one of the four neighbours is
		// picked at random.
		if (squares.size() == 1) {
			int direction = rand.nextInt(4);			// 4 directions possibles
			switch(direction) {
				case 0:
					deltaI = 0;
					deltaJ = 1;
					break;
				case 1:
					deltaI = 1;
					deltaJ = 0;
					break;
				case 2:
					deltaI = 0;
					deltaJ = -1;
					break;
				case 3:
					deltaI = -1;
					deltaJ = 0;
					break;
			}
			// With height 10, hit (3, 2) and direction 0, the index is 3 + 3*10 = 33, which is
			// square (3, 3).
			int index = squareI + deltaI + (squareJ + deltaJ) * mHeight;
			try {
				if (squareI + deltaI < 0 || squareI + deltaI >= mHeight) {
					// off the top or bottom row: the index would wrap into a neighbouring column
					throw new IndexOutOfBoundsException();
				}
				nextSquare = mapSquares.get(index);
			}
			catch (Exception e) {
				// An out-of-range neighbour triggers a recursive call, which draws a fresh random
				// direction.
				playSquareNext(playingSquares);
				return;
			}
		}
		else {
			Square lastSquare = squares.get(squares.size() - 1);
			// The first and last hits share a row when deltaI is 0, so the ship is taken as
			// horizontal; otherwise it is taken as vertical.
			deltaI = square.getI() - lastSquare.getI();
			deltaJ = square.getJ() - lastSquare.getJ();
			
			if (deltaI == 0) {
				square = getMaxJ(squares);
				squareI = square.getI();
				
				// This aims one column past the rightmost hit. If that is off the map or already shot,
				// the shot goes one column before the leftmost hit.
				int nextIndex = squareI + (square.getJ() + 1) * mHeight;
				try {
					// A column past the right edge gives an index beyond the list and lands in the
					// catch.
					nextSquare = mapSquares.get(nextIndex);
					if (!squaresToPlay.contains(nextSquare)) {
						throw new IndexOutOfBoundsException();
					}
				}
				catch (Exception e) {
					// index outside the map
					square = getMinJ(squares);
					squareI = square.getI();
					
					// This aims one column left of the leftmost hit.
					nextSquare = mapSquares.get(squareI + (square.getJ() - 1)*mHeight);
				}
			}
			else {
				square = getMaxI(squares);
				squareI = square.getI();
				squareJ = square.getJ();
				
				// This aims one row below the lowest hit. If that is off the map or already shot, the
				// shot goes one row above the topmost hit.
				int nextIndex = squareI + 1 + mHeight*squareJ;
				try {
					nextSquare = mapSquares.get(nextIndex);
					// past the bottom row the index would wrap to the top of the next column
					if (squareI + 1 >= mHeight || !squaresToPlay.contains(nextSquare)) {
						throw new IndexOutOfBoundsException();
					}
				}
				catch (Exception e) {
					// index outside the map
					square = getMinI(squares);
					squareI = square.getI();
					squareJ = square.getJ();
					
					// This aims one row above the topmost hit, in the same column.
					nextSquare = mapSquares.get(squareI - 1 + mHeight*squareJ);
				}
			}
		}
		// The result is fed to compute so the hunt lists stay in step with the board.
		AttackResult result = super.shootPosition(nextSquare.getI(), nextSquare.getJ());
		compute(result, nextSquare);
	}
	
	public void setPlayed(List<Square> squareToPlay) {
		// The given list replaces the current one and is used from then on by play and compute.
		this.squaresToPlay = squareToPlay;
	}
}
