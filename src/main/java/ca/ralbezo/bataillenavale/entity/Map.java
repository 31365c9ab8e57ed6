package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

/**
 * Fixed 10 x 10 grid indexed as [i][j]. Every square is created up front, so none is null.
 */
public class Map implements Serializable
{
    private static final long serialVersionUID = -279197452419877906L;

    private Square[][] mSquares;

    private int mLength;

    private int mHeight;

    /**
     * Constructeur par defaut d'une carte à carré
     */
    public Map()
    {
        mLength = 10;
        mHeight = 10;
        // The first index runs over the height and the second over the length.
        mSquares = new Square[mHeight][mLength];
        for (int j = 0; j < mLength; j++)
        {
            for (int i = 0; i < mHeight; i++)
            {
                mSquares[i][j] = new Square(i, j);
            }
        }
    }

    /**
     * addShip ajoute un bateau à la carte
     * 
     * @param shipPosition
     *            la position du bateau qui est une coordonnée et une direction
     * @param ship
     *            Le bateau ajouté
     */
    public void addShip(ShipPosition shipPosition, Ship ship)
    {
        // No bounds check is made. The start plus size minus 1 must stay inside the grid in the
        // ship's direction. For example, a size 5 horizontal ship at j = 6 reaches j = 10 and
        // throws.
        mSquares[shipPosition.getI()][shipPosition.getJ()].setShip(ship);
        for (int l = 1; l < ship.getSize(); l++)
        {
            if (shipPosition.getDirection().equals(Direction.VERTICAL))
            {
                mSquares[shipPosition.getI() + l][shipPosition.getJ()].setShip(ship);
            }
            if (shipPosition.getDirection().equals(Direction.HORIZONTAL))
            {
                mSquares[shipPosition.getI()][shipPosition.getJ() + l].setShip(ship);
            }
        }
    }

    /**
     * removeShip supprime un bateau à la carte
     * 
     * @param shipPosition
     *            la position du bateau qui est une coordonnée et une direction
     * @param ship
     *            Le bateau à supprimer
     * @return vrai si le ship est supprimé faux sinon
     */
    public boolean removeShip(ShipPosition shipPosition, Ship ship)
    {
        boolean result = false;
        // Every square of the ship is checked before any is cleared. A mismatch returns false and
        // leaves the grid unchanged.
        if (ship.equals(mSquares[shipPosition.getI()][shipPosition.getJ()].getShip()))
        {
            for (int l = 1; l < ship.getSize(); l++)
            {
                if (shipPosition.getDirection().equals(Direction.VERTICAL)
                        && !ship.equals(mSquares[shipPosition.getI() + l][shipPosition.getJ()].getShip())
                        || shipPosition.getDirection().equals(Direction.HORIZONTAL)
                        && !ship.equals(mSquares[shipPosition.getI()][shipPosition.getJ() + l].getShip())) { return result; }
            }
            mSquares[shipPosition.getI()][shipPosition.getJ()].setShip(null);
            for (int l = 1; l < ship.getSize(); l++)
            {
                if (shipPosition.getDirection().equals(Direction.VERTICAL))
                {
                    mSquares[shipPosition.getI() + l][shipPosition.getJ()].setShip(null);
                }
                if (shipPosition.getDirection().equals(Direction.HORIZONTAL))
                {
                    mSquares[shipPosition.getI()][shipPosition.getJ() + l].setShip(null);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * retourne la case de la carte correspondante à la coordonnée voulu
     * 
     * @param i
     *            coordonnée i
     * @param j
     *            coordonnée j
     * @return un carré
     */
    public Square getSquare(int i, int j)
    {
        return mSquares[i][j];
    }

    /**
     * @return la longueur de la carte (axe des abscisse)
     */
    public int getLength()
    {
        return mLength;
    }

    /**
     * @return la hauteur de la carte (axe des coordonnées)
     */
    public int getHeight()
    {
        return mHeight;
    }

    public String toString()
    {
        String result = "Map" + "\n"; // retour à la
                                        // ligne
        for (int i = -1; i < mSquares.length; i++)
        {
            if (i == -1)
            {
                result += "_|_";
                for (int l = 0; l < mSquares[0].length; l++)
                {
                    result += l + "_|_";
                }
            }
            else
            {
                for (int j = 0; j < mSquares[i].length; j++)
                {
                    if (j == 0)
                    {
                        result += i + "|";
                    }
                    if (mSquares[i][j].getShip() != null)
                    {
                        result += "_X_|";
                    }
                    else
                    {

                        result += "___|";
                    }
                }
            }
            result += "\n"; // retour à la ligne
        }
        return result;
    }

}
