/*
 * Tracks WiFi through system broadcasts and direct queries. It reduces the platform state and the
 * connection to one small code plus an SSID, and reports them to Annelids.setWifiStatus only when
 * either changes. The codes are 2 disabled, 3 disabling, 4 enabling, 5 enabled but not connected,
 * 6 connected, 1 when the system services are missing and 0 for any other state. resume registers
 * the receiver and queries the current state, onReceive follows changes after that, and pause
 * unregisters. It also holds the WiFi and multicast locks on request and lists the IPv4 broadcast
 * addresses as packed ints.
 */
package cz.dorrador.AnnelidsDemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Interface to WiFi, tracks its state, holds WiFi locks and gets broadcast IPs */
public final class WifiHelper extends BroadcastReceiver
{
	public final Context context;
	public final WifiManager.MulticastLock multicastLock;
	public final WifiManager.WifiLock wifiLock;
	/**
	 * Last reported code. It starts at 0 with a null ssid, so the first update is reported unless
	 * it is also 0 with no SSID.
	 */
	public int wifiState;
	/**
	 * Raw WifiManager state from the last state broadcast, kept because network broadcasts don't
	 * carry it. It starts as ENABLED.
	 */
	public int lastWifiState;
	/**
	 * Set only by network broadcasts, and reused when a state broadcast maps its new state.
	 */
	public boolean connected;
	public String ssid;
	public final IntentFilter intentFilter;

	public WifiHelper(Context context)
	{
		new Handler();
		wifiState = 0;
		lastWifiState = WifiManager.WIFI_STATE_ENABLED;
		connected = false;
		ssid = null;
		intentFilter = new IntentFilter();

		this.context = context;

		// The application context supplies the WifiManager.
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null)
		{
			// Releases before Q use the high-performance mode, and later ones the low-latency
			// mode.
			wifiLock = wifiManager.createWifiLock(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "annelids_game_multiplayer");
			multicastLock = wifiManager.createMulticastLock("annelids_game_discovery");
		}
		else
		{
			// With no manager both locks stay null, and receiveBroadcast and stayAwake then return
			// at once.
			wifiLock = null;
			multicastLock = null;
		}

		// The two actions that onReceive tests.
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	}

	/**
	 * For example, ENABLED and connected gives 6, ENABLED alone gives 5, and the -1 default from a
	 * state broadcast without the extra gives 0.
	 */
	public final int mapWifiState(int wifiManagerState, boolean connected)
	{
		switch(wifiManagerState)
		{
			case WifiManager.WIFI_STATE_DISABLING:
				return 3;

			case WifiManager.WIFI_STATE_DISABLED:
				return 2;

			case WifiManager.WIFI_STATE_ENABLING:
				return 4;

			case WifiManager.WIFI_STATE_ENABLED:
				return connected ? 6 : 5;
		}
		return 0;
	}

	public final void updateState(final int newWifiState, final String newSsid)
	{
		// For example, (5, null) followed by (5, null) is skipped, while (6, "a") followed by (6,
		// "b") is reported.
		if((wifiState == newWifiState) && (((ssid == null) && (newSsid == null)) || ((ssid != null) && ssid.equals(newSsid))))
			return; // No element of the state changed

		wifiState = newWifiState;
		ssid = newSsid;

		Annelids.setWifiStatus(newWifiState, newSsid);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
		{
			lastWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			// The SSID is left as it was, since this broadcast does not carry one.
			updateState(mapWifiState(lastWifiState, connected), ssid);
		}
		else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
		{
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			connected = (networkInfo != null) && networkInfo.isConnected();
			String newSsid = null;
			// Uses the raw state kept from an earlier state broadcast.
			int newWifiState = mapWifiState(lastWifiState, connected);

			// Without the WiFi info extra the SSID is reported as none, even when connected.
			WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
			if(wifiInfo != null)
			{
				String s = wifiInfo.getSSID();
				// An empty SSID is reported as none
				if(s != null && !s.isEmpty())
					newSsid = s;
			}

			updateState(newWifiState, newSsid);
		}
	}

	public final void pause()
	{
		try
		{
			context.unregisterReceiver(this);
		}
		catch(IllegalArgumentException e)
		{
			// In case we try unregister while not registered
		}
	}

	public final void resume()
	{
		context.registerReceiver(this, intentFilter);

		// Refresh the state and SSID information
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If either service is missing, code 1 with no SSID is reported.
		if((wifiManager != null) && (connectivityManager != null))
		{
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// This local shadows the field, which is not updated here, so onReceive keeps the
			// value from the last network broadcast.
			boolean connected = (networkInfo != null) && networkInfo.isConnected();
			String newSsid = null;
			int newWifiState = mapWifiState(wifiManager.getWifiState(), connected);

			// The SSID is looked up only when connected; otherwise it is reported as none.
			if(connected)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null)
				{
					String s = wifiInfo.getSSID();
					// An empty SSID is reported as none
					if(s != null && !s.isEmpty())
						newSsid = s;
				}
			}

			updateState(newWifiState, newSsid);
		}
		else
			updateState(1, null);
	}

	public final void receiveBroadcast(boolean hold)
	{
		if(multicastLock == null)
			return;
		if(hold)
		{
			multicastLock.acquire(); // Needs to be held to receive broadcast packets
		}
		else
		{
			// WifiManager locks count references by default, so several acquire calls need as many
			// releases, and each call here drops only one.
			if(multicastLock.isHeld())
				multicastLock.release();
		}
	}

	public final void stayAwake(boolean hold)
	{
		if(wifiLock == null)
			return;
		if(hold)
		{
			wifiLock.acquire(); // Keeps the WiFi awake during multiplayer
		}
		else
		{
			if(wifiLock.isHeld())
				wifiLock.release();
		}
	}

	/**
	 * Displays the Android WiFi system settings activity
	 */
	public final void turnOn()
	{
		context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/** @return Broadcast addresses or an empty array if no adapters available
	 */
	public final int [] broadcastIps()
	{
		try
		{
			int ip, count;
			count = 0;
			List<Integer> ips = new ArrayList<>();

			for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Loopback, point-to-point and down interfaces are skipped.
				if(!networkInterface.isLoopback() && !networkInterface.isPointToPoint() && networkInterface.isUp())
				{
					for(InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
					{
						InetAddress inetAddress = interfaceAddress.getBroadcast();

						if((inetAddress != null) && (inetAddress instanceof Inet4Address))
						{
							byte [] addr = inetAddress.getAddress();

							ip =
								((addr[0] & 0xFF) << 24) |
								((addr[1] & 0xFF) << 16) |
								((addr[2] & 0xFF) << 8) |
								(addr[3] & 0xFF);

							ips.add(ip);
							// count always equals ips.size(), which sizes the result array.
							count++;
						}
					}
				}
			}

			int [] result = new int [count];

			count = 0;
			for(int i : ips)
				result[count++] = i;

			return result;
		}
		catch(Exception e)
		{
			// Any failure, including one partway through the loop, discards what was found and
			// returns an empty array.
			return new int[0];
		}
	}
}
