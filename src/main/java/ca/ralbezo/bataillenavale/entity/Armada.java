package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A player's fleet: the ships placed so far and how many of each size may still be added.
 */
public class Armada implements Serializable
{
    private static final long serialVersionUID = -400315577706791183L;

    /**
     * Le nombre de case d'un bateau
     * 
     * //TODO Change
     */
    @Deprecated
    private int maxSize = 5;

    /**
     * Liste des bateaux disponible
     */
    private List<Ship> mShips = new ArrayList<Ship>();

    /**
     * Map de la quantité de navires disponible par taille
     */
    private java.util.Map<Integer, Integer> nbShipsAvailableBySize = new HashMap<Integer, Integer>();

    /**
     * Simple constructeur par default d'une armada
     */
    public Armada()
    {
        // Default fleet is one ship of 2, two of 3, one of 4 and one of 5. That makes 5 ships
        // covering 17 squares.
        nbShipsAvailableBySize.put(2, 1);
        nbShipsAvailableBySize.put(3, 2);
        nbShipsAvailableBySize.put(4, 1);
        nbShipsAvailableBySize.put(5, 1);
    }

    /**
     * Vérifie que le nombre de navire d'une certaine taille est disponible
     * 
     * @param size
     *            taille du navire
     * @return true si toujours des navires disponible
     */
    public boolean isShipSizeAvailable(int size)
    {
        // A size that is not in the map counts as unavailable rather than failing on a missing
        // count.
        return nbShipsAvailableBySize.containsKey(size) && nbShipsAvailableBySize.get(size) > 0;
    }

    /**
     * Retourn la liste des tailles de navire disponible
     * 
     * @return la liste des tailles de navire qui sont disponible
     */
    public List<Integer> getAvailableShipSizeList()
    {
        // Order follows the HashMap's key order, which is not guaranteed to be sorted.
        List<Integer> result = new ArrayList<Integer>();
        for (int size: nbShipsAvailableBySize.keySet())
        {
            if (nbShipsAvailableBySize.get(size) > 0)
            {
                result.add(size);
            }
        }
        return result;
    }

    /**
     * Retourn les tailles de navires disponible et leur quantité associé
     * 
     * @return les navires avec leur quantité disponible pour chaque taille
     */
    public java.util.Map<Integer, Integer> getNbShipsAvailableBySize()
    {
        // Returns the live map, so changes made by callers change availability.
        return nbShipsAvailableBySize;
    }

    /**
     * True once every size count is zero, meaning the whole fleet has been added.
     */
    public boolean isAllShipsSet()
    {
        for (int size: nbShipsAvailableBySize.keySet())
        {
            if (nbShipsAvailableBySize.get(size) > 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Ajout d'un navire dans l'amarda Retourn null si le navire n'a pas pu être ajouté
     * 
     * @param size
     *            la taille du navire à ajouté
     * @return le navire ajouté à la liste des navires
     */
    public Ship addShip(int size)
    {
        Ship ship = null;
        if (isShipSizeAvailable(size))
        {
            ship = new Ship(size);
            if (mShips.add(ship))
            {
                // The count drops only when the ship was really added to the list.
                nbShipsAvailableBySize.put(size, nbShipsAvailableBySize.get(size) - 1);
            }
            else
            {
                ship = null;
            }
        }
        return ship;
    }

    /**
     * Supprime un navire dans l'amarda Retourn false si le navire n'a pas pu être supprimé
     * 
     * @param ship
     *            le navire à supprimé
     * @return faux un vrai selon si le navire a été ou non supprimé
     */
    public boolean deleteShip(Ship ship)
    {
        boolean result = false;

        // Ship does not override equals, so only the same instance is removed.
        if (mShips.remove(ship))
        {
            // Position and status are cleared so the ship holds no placement once removed.
            ship.setShipPosition(null);
            ship.setShipStatus(null);
            // The count for its size goes back up by one.
            nbShipsAvailableBySize.put(ship.getSize(), nbShipsAvailableBySize.get(ship.getSize()) + 1);
            result = true;
        }
        return result;
    }

    /**
     * @return the mShips
     */
    public List<Ship> getShipsList()
    {
        return mShips;
    }

    /**
     * Cette méthode retourne un boolean si l'armada est coulé
     * 
     * @return true si tout les navires sont coulé
     */
    public boolean isAllArmadaSunk()
    {
        // Every ship must already have a status. An empty fleet counts as sunk.
        for (Ship ship: mShips)
        {
            if (!ship.getShipStatus().isSunk())
            {
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxSize;
        result = prime * result + ((nbShipsAvailableBySize == null) ? 0 : nbShipsAvailableBySize.hashCode());
        result = prime * result + ((mShips == null) ? 0 : mShips.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof Armada))
        {
            return false;
        }
        Armada other = (Armada)obj;
        if (maxSize != other.maxSize)
        {
            return false;
        }
        if (nbShipsAvailableBySize == null)
        {
            if (other.nbShipsAvailableBySize != null)
            {
                return false;
            }
        }
        else if (!nbShipsAvailableBySize.equals(other.nbShipsAvailableBySize))
        {
            return false;
        }
        if (mShips == null)
        {
            if (other.mShips != null)
            {
                return false;
            }
        }
        else if (!mShips.equals(other.mShips))
        {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        String result = "Armada [maxSize=" + maxSize + ",\n ships=";
        for (Ship ship: mShips)
        {
            result += ship + "\n";
        }
        return result += ",\n nbShipsBySize=" + nbShipsAvailableBySize + "]";
    }

}
