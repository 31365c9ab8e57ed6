/*
 * Hosts a two-player game over TCP or Bluetooth RFCOMM on a background thread that accepts one
 * player, closes the listening socket and hands the connection's streams to the GameController.
 * The listening socket is kept in server so that stopHostGame, called from another thread, can
 * close it and break the blocking accept. The stopped flag then keeps that failure from being
 * reported to the host as a lost connection.
 */
package ca.ralbezo.bataillenavale.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

public class NetworkManager {

    // Bluetooth
    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Identifies the service record; a client must connect with this same UUID to reach the host.
     */
    private static final UUID uuid = UUID.fromString("a60f35f0-b93a-11de-8a39-08102009c666");
    protected String SERVICE_NAME = "BATTLESHIP_BLUETOOTH";

    /**
     * The server waiting for a player, and whether the host has stopped it by leaving.
     */
    protected Closeable server;
    /**
     * Volatile so the hosting thread sees the value written by stopHostGame.
     */
    protected volatile boolean stopped = false;

    public void hostGame(final GameController gameOwner, final int port) {
        Thread hostGameThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ServerSocket serverSocket = new ServerSocket(port);
                    server = serverSocket;
                    // Blocks until a player connects or until stopHostGame closes the socket,
                    // which makes accept throw.
                    Socket socket = serverSocket.accept();
                    // Closing after the first accept frees the port and turns away further
                    // players.
                    serverSocket.close();
                    gameOwner.playerJoinGame(socket.getInputStream(), socket.getOutputStream());

                } catch (IOException e) {
                    e.printStackTrace();
                    // No player can come: the host is told, unless it left itself
                    if (!stopped) {
                        gameOwner.connectionClose(false);
                    }
                }

            }
        });
        // Thread name
        hostGameThread.setName("hostGame for " + gameOwner.getMyPlayer());

        // Thread launch
        hostGameThread.start();
    }
    
    public void hostGameBluetooth(final GameController gameOwner) {
    	Log.i("host game");
    	initBluetooth();
        // Creation of a thread
        Thread hostGameThread = new Thread(new Runnable() {
            public void run() {
            	try {
                    BluetoothServerSocket socketServer = bluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, uuid);
                    server = socketServer;
                    Log.i( "Waiting for a bluetooth client");
                    BluetoothSocket socket = socketServer.accept();
                    socketServer.close();
                    Log.i("Client is connected");
                    gameOwner.playerJoinGame(socket.getInputStream(), socket.getOutputStream());

                } catch (IOException e) {
                    Log.e("Bluetooth hosting failed", e);
                    if (!stopped) {
                        gameOwner.connectionClose(false);
                    }
                }
            }
        });
        // Thread name
        hostGameThread.setName("hostGame for " + gameOwner.getMyPlayer());

        // Thread launch
        hostGameThread.start();
    }
    
    /**
     * Stops waiting for a player, so the port or the service is free for the next game.
     */
    public void stopHostGame() {
        // Set before closing, so that when the closed socket makes accept throw, the hosting
        // thread's catch already sees that the host left and does not call connectionClose.
        stopped = true;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initBluetooth(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the adapter to turn on only when it is off.
        if(!bluetoothAdapter.isEnabled())
        {
        	bluetoothAdapter.enable();
        }
    }
}
