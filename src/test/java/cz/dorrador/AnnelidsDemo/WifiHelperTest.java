/*
 * Tests WifiHelper from a launched activity, either through sendBroadcast, which needs the main
 * looper run, or by calling onReceive directly. What reached the engine is read from
 * "nativeWifiSetStatus" log lines, with the SSID or null. Lock handling and the settings screen
 * are checked too. Broadcast addresses are computed separately from the interfaces of the machine
 * running the test.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Wi-Fi state and SSID, broadcast addresses, locks and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest
{
	private static Intent wifiState(int state)
	{
		return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
	}

	/**
	 * Builds a Wi-Fi NetworkInfo, connected or not, and adds a WifiInfo only when an SSID is
	 * given.
	 */
	private static Intent network(boolean connected, String ssid)
	{
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
		// With a null SSID no WifiInfo is added, and the log shows null.
		return ssid == null ? intent : intent.putExtra(WifiManager.EXTRA_WIFI_INFO, new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
	}

	@Test
	public void stateLocksAddressesAndSettings() throws Exception
	{
		AnnelidsActivity activity = Engine.launch();
		WifiHelper wifi = activity.wifi;
		activity.sendBroadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
		activity.sendBroadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));
		activity.sendBroadcast(network(true, "home"));
		// The three broadcasts queued by sendBroadcast are delivered only now; the SSID shows up
		// inside two sets of quotes.
		Engine.idle();
		assertEquals(Arrays.asList("nativeWifiSetStatus 2 null", "nativeWifiSetStatus 5 null", "nativeWifiSetStatus 6 \"\"home\"\""), Engine.lines());

		wifi.receiveBroadcast(true);
		wifi.stayAwake(true);
		assertTrue(wifi.multicastLock.isHeld() && wifi.wifiLock.isHeld());
		wifi.receiveBroadcast(false);
		wifi.stayAwake(false);
		// A second release while nothing is held must not throw.
		wifi.stayAwake(false);
		assertFalse(wifi.multicastLock.isHeld() || wifi.wifiLock.isHeld());

		List<Integer> expected = new ArrayList<>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InterfaceAddress address : networkInterface.getInterfaceAddresses())
				if (networkInterface.isUp() && !networkInterface.isLoopback() && address.getBroadcast() instanceof Inet4Address)
					expected.add(java.nio.ByteBuffer.wrap(address.getBroadcast().getAddress()).getInt());
		List<Integer> ips = new ArrayList<>();
		for (int ip : wifi.broadcastIps())
			ips.add(ip);
		assertEquals(expected, ips);

		// Opens the Wi-Fi settings screen.
		wifi.turnOn();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void broadcastsMapStatesAndRepeatsStayQuiet()
	{
		AnnelidsActivity activity = Engine.launch();
		WifiHelper wifi = activity.wifi;
		wifi.onReceive(activity, wifiState(WifiManager.WIFI_STATE_ENABLING));
		// The repeated state adds no line, and neither does the ENABLED at the end. Of the eight
		// broadcasts, six are expected to log a line.
		wifi.onReceive(activity, wifiState(WifiManager.WIFI_STATE_ENABLING));
		// An intent without EXTRA_WIFI_STATE still logs a status of its own.
		wifi.onReceive(activity, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		wifi.onReceive(activity, wifiState(WifiManager.WIFI_STATE_DISABLING));
		wifi.onReceive(activity, wifiState(WifiManager.WIFI_STATE_ENABLED));
		wifi.onReceive(activity, network(true, null));
		// A disconnect that carries an SSID logs the name along with the status.
		wifi.onReceive(activity, network(false, "home"));
		wifi.onReceive(activity, wifiState(WifiManager.WIFI_STATE_ENABLED));
		assertEquals(Arrays.asList("nativeWifiSetStatus 4 null", "nativeWifiSetStatus 0 null", "nativeWifiSetStatus 3 null",
			"nativeWifiSetStatus 5 null", "nativeWifiSetStatus 6 null", "nativeWifiSetStatus 5 \"\"home\"\""), Engine.lines());
	}
}
