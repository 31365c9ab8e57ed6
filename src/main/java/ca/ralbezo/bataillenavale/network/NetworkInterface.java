/*
 * Callbacks a NetworkController makes on its controller when the connection ends.
 */
package ca.ralbezo.bataillenavale.network;

public interface NetworkInterface
{
    void connectionClose();

    void connectionClose(boolean notifyOpponent);
}
