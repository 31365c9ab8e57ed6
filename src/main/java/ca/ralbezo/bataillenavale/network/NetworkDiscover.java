/*
 * Finds a game server on the local network over UDP. A client calls getServerIp, which broadcasts
 * "Ping" on mPort to each broadcast address of the non-loopback interfaces. It collects the
 * replies that contain "Server" and passes each one to observers as "serverFound". A server runs
 * waitingForDiscover, which answers every "Ping" with "Server" to the sender until its socket is
 * closed. Both sides use one static socket, so stopThread closes whichever socket any instance
 * opened last.
 */
package ca.ralbezo.bataillenavale.network;

import ca.ralbezo.bataillenavale.event.Observable;
import ca.ralbezo.bataillenavale.event.Observer;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkDiscover implements Observable
{

    private ArrayList<Observer> listObserver;

    /**
     * Milliseconds a client waits for each reply; ten seconds without one ends the listening on
     * that address.
     */
    public static final int RECEIVING_TIMEOUT = 10000;

    /**
     * Milliseconds a server's receive waits; a timeout is only logged and the loop goes on.
     */
    public static final int RECEIVING_TIMEOUT_SERVER = 31000;

    /**
     * Static and shared by all instances: sendBroadcast and waitingForDiscover each overwrite it,
     * and stopThread closes the current one.
     */
    private static DatagramSocket socket;

    private final int mPort;

    public NetworkDiscover(int port)
    {
        this.mPort = port;
        this.listObserver = new ArrayList<Observer>();
    }

    @Override
    public void addObserver(Observer obs)
    {
        // Duplicates are ignored, so each observer is notified once per event.
        if (!this.listObserver.contains(obs))
        {
            this.listObserver.add(obs);
        }
    }

    @Override
    public void finalize()
    {
        this.removeObservers();
    }

    /**
     * Returns all the broadcast addresses available
     *
     * @return - A list of broadcast address
     * @throws Exception
     */
    private List<InetAddress> getBroadcastAddress() throws Exception
    {
        List<InetAddress> broadcastList = new ArrayList<InetAddress>();
        try
        {
            Enumeration<java.net.NetworkInterface> en = java.net.NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements())
            {
                java.net.NetworkInterface networkInterface = en.nextElement();
                // Loopback interfaces are skipped, and addresses with no broadcast address, such
                // as IPv6 ones, are dropped below.
                if (!networkInterface.isLoopback())
                {
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
                    {

                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null)
                        {
                            continue;
                        }
                        broadcastList.add(broadcast);
                    }
                }
            }
            return broadcastList;
        }
        catch (SocketException e)
        {
            Log.e("CatchMethodeCall", "SocketException", e);
        }
        // Reached only on SocketException; in sendBroadcast the for-each over null then throws,
        // and getServerIp's general catch handles it.
        return null;
    }

    /**
     * Lists every non-loopback address as text, or gives null on SocketException; sendBroadcast
     * only logs the list.
     */
    public List<String> getMyIpAdress()
    {
        List<String> result = new ArrayList<String>();
        try
            {
            Enumeration<java.net.NetworkInterface> en = java.net.NetworkInterface.getNetworkInterfaces();

            while (en.hasMoreElements())
            {
                java.net.NetworkInterface intf = en.nextElement();

                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements())
                {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress())
                    {

                        result.add(inetAddress.getHostAddress());
                    }
                }
            }
            return result;
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when at least one "Server" reply arrived. Any exception closes the socket and
     * gives false, and the socket is closed again on the way out.
     */
    public boolean getServerIp()
    {

        boolean serverFound = false;
        try
        {
            List<DatagramPacket> packetList = sendBroadcast("Ping");
            if (packetList.isEmpty())
            {

            }
            else
            {
                serverFound = true;
            }
        }
        catch (InterruptedIOException ie)
        {
            Log.d("ERROR", "No server found");
            try
            {
                socket.close();
            }
            catch (Exception e1)
            {
            }
            ie.printStackTrace();

        }
        catch (Exception e)
        {
            Log.d("ERROR", "Verify your Wifi connection");
            try
            {
                socket.close();
            }
            catch (Exception e1)
            {
            }
            e.printStackTrace();
        }
        this.stopThread();
        return serverFound;
    }

    @Override
    public void notifyObserver(String id, Object obj)
    {
        for (Observer obs : this.listObserver)
        {
            obs.update(id, obj);
        }

    }

    @Override
    public void removeObservers()
    {
        // A new list replaces the old one, so a notifyObserver loop already running keeps
        // iterating the previous list.
        this.listObserver = new ArrayList<Observer>();

    }

    private List<DatagramPacket> sendBroadcast(String data) throws Exception
    {

        socket = new DatagramSocket(this.mPort);
        socket.setBroadcast(true);
        List<DatagramPacket> packetList = new ArrayList<DatagramPacket>();
        for (InetAddress broadcastAdress : this.getBroadcastAddress())
        {

            // The packet length comes from data.length(), which equals the byte count for the
            // ASCII "Ping" that getServerIp sends.
            DatagramPacket packet = new DatagramPacket(data.getBytes(), data.length(), broadcastAdress, this.mPort);
            socket.send(packet);

            // Configurer le socket de reception
            boolean finReponseBroadcast = false;
            byte[] buf = new byte[1024];
            DatagramPacket packet1 = new DatagramPacket(buf, buf.length);
            socket.setSoTimeout(RECEIVING_TIMEOUT);

            List<String> myAdresses = this.getMyIpAdress();
            try
            {
                // The first reply for each address is awaited up to RECEIVING_TIMEOUT, so two
                // broadcast addresses and no server take about twenty seconds.
                socket.receive(packet1);
            }
            catch (SocketTimeoutException timeout)
            {
                // No answer on this interface: the next one is tried
                continue;
            }
            Log.e(this.getClass().getSimpleName(), "my address" + myAdresses.toString());
            Log.e(this.getClass().getSimpleName(), packet1.getAddress().getHostAddress());
            // Reads replies until a receive fails, normally after ten seconds of silence, so each
            // address costs at least ten seconds after its last reply.
            while (!finReponseBroadcast)
            {
                try
                {
                    // The whole 1024-byte buffer is decoded, unused bytes included, and contains
                    // still matches. Replies without "Server", such as another client's "Ping",
                    // are skipped.
                    if (new String(packet1.getData()).contains("Server"))
                    {
                        Log.e(this.getClass().getSimpleName(), "paquet ajoute dans la liste" + packet1.getAddress().getHostAddress());
                        packetList.add(packet1);

                        this.notifyObserver("serverFound", packet1);
                    }
                    // A fresh buffer and packet are needed for each receive, because the packet
                    // just added to packetList must keep its own data.
                    buf = new byte[1024];
                    packet1 = new DatagramPacket(buf, buf.length);
                    socket.receive(packet1);

                    Log.e(this.getClass().getSimpleName(), "paquet recu de" + packet1.getAddress().getHostAddress());
                }
                catch (IOException timeout)
                {
                    Log.e(this.getClass().getSimpleName(), "Broadcast timeout fin boucle");
                    finReponseBroadcast = true;
                }

            }

        }
        this.stopThread();
        return packetList;
    }

    /**
     * Closing the shared socket makes a receive blocked on it in another thread throw, and that
     * ends waitingForDiscover's loop.
     */
    public void stopThread()
    {
        try
        {
            socket.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void waitingForDiscover()
    {
        socket = null;
        try
        {
            socket = new DatagramSocket(this.mPort);
            socket.setSoTimeout(RECEIVING_TIMEOUT_SERVER);
        }
        catch (SocketException se)
        {
            Log.d("ERROR", "Verify your Wifi connection");
            se.printStackTrace();
        }

        byte[] receiveData = new byte[1024];
        // Runs until the socket is closed, normally by stopThread from another thread; the receive
        // error this raises is logged below, then the loop test ends the loop. If the socket could
        // not be created, it stays null and the loop is skipped.
        while (socket != null && !socket.isClosed())
        {
            try
            {
                DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

                socket.receive(receivePacket);
                // on recupere les données du paquet recu
                String sentence = new String(receivePacket.getData());
                InetAddress IPAddress = receivePacket.getAddress();
                int port = receivePacket.getPort();
                if (sentence.contains("Ping"))
                {
                    Log.e(this.getClass().getSimpleName(), "a ping was received");
                    byte[] sendData = "Server".getBytes();
                    // The reply goes back to the sender's own address and port, where
                    // sendBroadcast waits for it.
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, port);
                    socket.send(sendPacket);
                }
            }
            catch (SocketTimeoutException ste)
            {
                Log.e(this.getClass().getSimpleName(), "Socket Timeout");
            }
            catch (Exception e)
            {
                Log.e(this.getClass().getSimpleName(),"An error occured", e);
            }
        }
        this.stopThread();
    }
}
