/*
 * A mutable value for one player's profile and turn flag, passed between screens and to the
 * opponent. The two constructors differ only in whether the IP is filled in. Every field except id
 * has a setter, so a player's id stays the one it was built with.
 */
package ca.ralbezo.bataillenavale.entity;

import java.io.Serializable;

/**
 * A player as both sides see it: name, avatar, level, and whether it holds the turn. It is sent
 * to the opponent, so it stays serializable.
 */
public class Player implements PlayerInterface, Serializable
{
    /**
     * A fixed serialVersionUID lets instances written by one build be read by another; changing it
     * makes objects serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 4913257713268531087L;

    private String name;

    private int avatarId;

    private int id;

    private String ip;

    private int level;

    private boolean myTurn;

    /**
     * Leaves ip null and level 0 until their setters run.
     */
    public Player(String name, int avatarId, boolean myTurn, int id)
    {
        this.name = name;
        this.avatarId = avatarId;
        this.myTurn = myTurn;
        this.id = id;
    }

    /**
     * The argument order is not the same as in the other constructor: id comes before myTurn here
     * and after it there.
     */
    public Player(String name, int avatarId, int id, boolean myTurn, String ip)
    {
        this(name, avatarId, myTurn, id);
        this.ip = ip;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getAvatarId()
    {
        return avatarId;
    }

    public void setAvatarId(int avatarId)
    {
        this.avatarId = avatarId;
    }

    public int getId()
    {
        return id;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public boolean isMyTurn()
    {
        return myTurn;
    }

    public void setMyTurn(boolean myTurn)
    {
        this.myTurn = myTurn;
    }

    @Override
    public String toString()
    {
        // avatarId is left out of this text.
        return "Player [name=" + name + ", id=" + id + ", ip=" + ip + ", level=" + level + ", myTurn=" + myTurn + "]";
    }
}
