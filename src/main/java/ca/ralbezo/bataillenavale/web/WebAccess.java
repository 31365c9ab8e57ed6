package ca.ralbezo.bataillenavale.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ca.ralbezo.bataillenavale.R;
import ca.ralbezo.bataillenavale.util.log.Log;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

/**
 * The device's network: whether it is connected, its IP address, and the game-list web service
 * whose address is the string resource web_service.
 */
public class WebAccess {

	private final Context context;

	public WebAccess(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The first IPv4 address that is not a loopback one, or null when there is none.
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("WebAccess", "No network interface", e);
		}
		return null;
	}

	/**
	 * Asks the game-list web service to drop the host entry id, on a thread of its own.
	 */
	public void deleteHost(final int id) {
		final String service = context.getString(R.string.web_service);
		new Thread() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(service + "hosts/" + id).openConnection();
					connection.setRequestMethod("DELETE");
					Log.i("WebAccess", "deleteHost " + id + " : " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.e("WebAccess", "deleteHost " + id + " failed", e);
				}
			}
		}.start();
	}
}
