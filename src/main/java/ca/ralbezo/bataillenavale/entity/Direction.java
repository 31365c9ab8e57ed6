package ca.ralbezo.bataillenavale.entity;

/**
 *
 * 
 * Enumeration pour spécifier la direction d'une position de navire
 *
 */
public enum Direction {
    /**
     * In Map, HORIZONTAL advances j and VERTICAL advances i.
     */
    HORIZONTAL, VERTICAL;
}
