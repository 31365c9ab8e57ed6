package ca.ralbezo.bataillenavale.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import ca.ralbezo.bataillenavale.GameController;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

public class NetworkManager {

    // Bluetooth
    protected BluetoothAdapter bluetoothAdapter;
    private static final UUID uuid = UUID.fromString("a60f35f0-b93a-11de-8a39-08102009c666");
    protected String SERVICE_NAME = "BATTLESHIP_BLUETOOTH";

    public void hostGame(final GameController gameOwner, final int port) {
        Thread hostGameThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ServerSocket serverSocket = new ServerSocket(port);
                    Socket socket = serverSocket.accept();
                    serverSocket.close();
                    gameOwner.playerJoinGame(socket.getInputStream(), socket.getOutputStream());

                } catch (IOException e) {
                    e.printStackTrace();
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
                    Log.i( "Waiting for a bluetooth client");
                    BluetoothSocket socket = socketServer.accept();
                    socketServer.close();
                    Log.i("Client is connected");
                    gameOwner.playerJoinGame(socket.getInputStream(), socket.getOutputStream());

                } catch (IOException e) {
                }
            }
        });
        // Thread name
        hostGameThread.setName("hostGame for " + gameOwner.getMyPlayer());

        // Thread launch
        hostGameThread.start();
    }
    
    public void initBluetooth(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!bluetoothAdapter.isEnabled())
        {
        	bluetoothAdapter.enable();
        }
    }
}
