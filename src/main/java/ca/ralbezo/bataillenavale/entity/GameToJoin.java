package ca.ralbezo.bataillenavale.entity;

/**
 * A game found on the network: the name shown in the list and the IP to connect to.
 */
public class GameToJoin
{
    private String name;

    private String ip;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }
}
