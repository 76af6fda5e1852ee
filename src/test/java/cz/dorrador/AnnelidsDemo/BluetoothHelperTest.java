/*
 * Tests BluetoothHelper through a freshly launched activity, with Robolectric standing in for the
 * adapter, the remote devices and the sockets, and checks what reached the engine through
 * Engine.lines(). Most broadcasts are handed straight to onReceive, so their effects happen at
 * once. Connections run on the helper's own threads, so the test polls with Engine.await, which
 * also runs the main looper meanwhile. Every test starts with the three permissions granted and
 * the adapter on.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.ParcelUuid;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Bluetooth multiplayer, with the adapter, devices and sockets of Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest
{
	/**
	 * Granted before each test, then denied and compared with the request in
	 * permissionResultsAndAdapterStates, where assertArrayEquals makes their order matter.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
		Manifest.permission.BLUETOOTH_CONNECT};
	private AnnelidsActivity activity;
	private BluetoothHelper bluetooth;

	@Before
	public void launch()
	{
		// Engine.launch clears the log, so Engine.lines() holds only what each test itself causes.
		activity = Engine.launch();
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		bluetooth = activity.bluetooth;
		// Turned on so that discovery and the server run against an enabled adapter.
		shadowOf(bluetooth.adapter).setState(BluetoothAdapter.STATE_ON);
	}

	/** A device at 00:00:00:00:00:0n named "n", of a major class (-1: none) */
	private BluetoothDevice device(int n, int majorClass, boolean bonded)
	{
		// n must be a single digit for a well-formed address: 2 gives 00:00:00:00:00:02, while 10
		// would give an address with a three-digit last part.
		BluetoothDevice device = bluetooth.adapter.getRemoteDevice("00:00:00:00:00:0" + n);
		shadowOf(device).setName(String.valueOf(n));
		// With -1 the device gets no BluetoothClass at all, which is the "unknown" case.
		// BluetoothClass has no public constructor, hence the reflective call.
		if (majorClass != -1)
			shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, majorClass)));
		shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		// Lets fetchUuidsWithSdp succeed, so the tests can count how often each device was asked.
		shadowOf(device).setFetchUuidsWithSdpResult(true);
		return device;
	}

	/**
	 * Builds the broadcast the platform would send and calls onReceive directly, skipping the
	 * receiver's registration and the looper. With no uuids, EXTRA_UUID is left out entirely, as
	 * for a device that reported none.
	 */
	private void receive(String action, BluetoothDevice device, UUID... uuids)
	{
		Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		if (uuids.length > 0)
		{
			// The extra is put as a Parcelable array of ParcelUuid, one per given UUID.
			Parcelable[] parcels = new Parcelable[uuids.length];
			for (int i = 0; i < uuids.length; i++)
				parcels[i] = new ParcelUuid(uuids[i]);
			intent.putExtra(BluetoothDevice.EXTRA_UUID, parcels);
		}
		bluetooth.onReceive(activity, intent);
	}

	@Test
	public void discoveryFetchesUuidsOfGameDevicesAndReportsGames()
	{
		// The bonded audio/video device is expected to be left out of foundDevices; the phone and
		// the classless device are kept.
		BluetoothDevice speaker = device(1, BluetoothClass.Device.Major.AUDIO_VIDEO, true);
		BluetoothDevice phone = device(2, BluetoothClass.Device.Major.PHONE, false);
		BluetoothDevice unknown = device(3, -1, false);
		bluetooth.startDiscovering();
		assertTrue(bluetooth.adapter.isDiscovering());
		// The phone is reported twice but must appear once in foundDevices.
		for (BluetoothDevice found : Arrays.asList(speaker, phone, unknown, phone))
			receive(BluetoothDevice.ACTION_FOUND, found);
		assertEquals(Arrays.asList(phone, unknown), bluetooth.foundDevices);

		// No device goes with the end of discovery; this is what starts the UUID queries.
		receive(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		// One device is asked at a time: the next once the last one has answered.
		assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(shadowOf(speaker).getFetchUuidsWithSdpCount(),
			shadowOf(phone).getFetchUuidsWithSdpCount(), shadowOf(unknown).getFetchUuidsWithSdpCount()));
		// The phone answers with a random UUID and SECONDARY_UUID; only this answer makes the
		// helper ask the next device. Because of it, the phone is the one game in the expected
		// log.
		receive(BluetoothDevice.ACTION_UUID, phone, UUID.randomUUID(), BluetoothHelper.SECONDARY_UUID);
		assertEquals(1, shadowOf(unknown).getFetchUuidsWithSdpCount());
		// An answer with no UUIDs ends the list without a game being reported.
		receive(BluetoothDevice.ACTION_UUID, unknown);
		bluetooth.stopDiscovering();
		assertFalse(bluetooth.adapter.isDiscovering());
		// The list done, scanning starts over under the next id.
		assertEquals(Arrays.asList("nativeBluetoothCleanDiscoveredGames 0", "nativeBluetoothSetStatus 1 0",
			"nativeBluetoothGameDiscovered 1 \"00:00:00:00:00:02\" \"2\"", "nativeBluetoothCleanDiscoveredGames 1", "nativeBluetoothSetStatus 5 0"),
			Engine.lines());
	}

	/**
	 * Bonded devices come first, then phones, then the rest. Collections.sort is stable, so the
	 * two bonded devices stay in input order if the comparator ranks them equal.
	 */
	@Test
	public void bondedDevicesThenPhonesComeFirst()
	{
		BluetoothDevice computer = device(1, BluetoothClass.Device.Major.COMPUTER, false);
		BluetoothDevice phone = device(2, BluetoothClass.Device.Major.PHONE, false);
		BluetoothDevice bondedUnknown = device(3, -1, true);
		BluetoothDevice bondedComputer = device(4, BluetoothClass.Device.Major.COMPUTER, true);
		List<BluetoothDevice> devices = new ArrayList<>(Arrays.asList(computer, phone, bondedUnknown, bondedComputer));
		Collections.sort(devices, new BondedFirstComparator());
		assertEquals(Arrays.asList(bondedUnknown, bondedComputer, phone, computer), devices);
	}

	@Test
	public void serverAndClientConnectionsSendReceiveAndDisconnect() throws Exception
	{
		// startServer asks the user to make the device discoverable and listens on another thread,
		// so the server socket appears only later.
		bluetooth.startServer();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
		Engine.await(() -> bluetooth.acceptThread.serverSocket != null);
		// Simulates a peer connecting; the returned socket is the one accept() hands to the
		// helper.
		BluetoothSocket socket = shadowOf(bluetooth.acceptThread.serverSocket).deviceConnected(device(1, -1, false));
		Engine.await(() -> bluetooth.outputStream != null);
		// A second peer is turned away while the first is connected.
		BluetoothSocket second = shadowOf(bluetooth.acceptThread.serverSocket).deviceConnected(device(3, -1, false));
		// The shadow exposes the socket's state only as a private field, read here by reflection.
		Engine.await(() -> "CLOSED".equals(ReflectionHelpers.getField(shadowOf(second), "state").toString()));
		// Expected in the log as the bytes in hex, 0xff as ff, followed by the count 3.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] {1, 2, (byte)0xff});
		Engine.await(() -> Engine.lines().contains("nativeBluetoothReceive 0102ff 3"));
		bluetooth.send(new byte[] {4, 5});
		byte[] sent = new byte[2];
		assertEquals(2, shadowOf(socket).getOutputStreamSink().read(sent));
		assertArrayEquals(new byte[] {4, 5}, sent);
		// Stopping the server clears both thread fields at once, before the reader has ended.
		bluetooth.stopServer();
		assertNull(bluetooth.acceptThread);
		assertNull(bluetooth.connectedThread);
		// Robolectric's socket keeps its streams open on close: the other side ends the stream.
		shadowOf(socket).getInputStreamFeeder().close();
		// Each connection is expected to log "3 1" once and "3 0" twice, so two "3 0" lines mark
		// the server's connection as fully ended.
		Engine.await(() -> Collections.frequency(Engine.lines(), "nativeBluetoothSetStatus 3 0") == 2);
		assertNull(bluetooth.outputStream);

		bluetooth.connect("00:00:00:00:00:02");
		Engine.await(() -> bluetooth.outputStream != null && bluetooth.connectedThread != null);
		// Kept now, since disconnect clears connectedThread.
		BluetoothSocket clientSocket = bluetooth.connectedThread.socket;
		bluetooth.disconnect();
		assertNull(bluetooth.connectThread);
		assertNull(bluetooth.connectedThread);
		shadowOf(clientSocket).getInputStreamFeeder().close();
		// Four "3 0" lines: two for the server's connection and two for the client's.
		Engine.await(() -> Collections.frequency(Engine.lines(), "nativeBluetoothSetStatus 3 0") == 4);
		// remove(Object) drops the one receive line, leaving only status lines to compare.
		List<String> status = new ArrayList<>(Engine.lines());
		status.remove("nativeBluetoothReceive 0102ff 3");
		assertEquals(Arrays.asList("nativeBluetoothSetStatus 3 1", "nativeBluetoothSetStatus 3 0", "nativeBluetoothSetStatus 3 0",
			"nativeBluetoothSetStatus 3 1", "nativeBluetoothSetStatus 3 0", "nativeBluetoothSetStatus 3 0"), status);
	}

	@Test
	public void permissionResultsAndAdapterStates()
	{
		String[] required = bluetooth.getRequiredPermissions();
		// One denied result and, next, an empty result each log "4 0"; only the all-granted result
		// at the end logs "4 1".
		bluetooth.onRequestPermissionsResult(5, required, new int[] {0, 0, -1});
		bluetooth.onRequestPermissionsResult(5, new String[0], new int[0]);
		shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
		// With the permissions denied, requestPermissions asks for nothing, while
		// askForLocationPermissionAgain does ask for all three.
		bluetooth.requestPermissions();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		bluetooth.askForLocationPermissionAgain();
		assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		bluetooth.onRequestPermissionsResult(5, required, new int[] {0, 0, 0});
		assertEquals(Arrays.asList("nativeBluetoothSetStatus 4 0", "nativeBluetoothSetStatus 4 0", "nativeBluetoothSetStatus 4 1"), Engine.lines());

		ShadowLog.clear();
		// Set by hand; one of the state broadcasts below is expected to reset it.
		bluetooth.permissionDenied = true;
		// ON is sent twice but only four lines are expected, so the repeated state logs nothing.
		for (int state : new int[] {BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON,
			BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_ON})
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		// sendBroadcast goes through the registered receiver on the main looper, so nothing
		// arrives until the looper runs.
		Engine.idle();
		assertFalse(bluetooth.permissionDenied);
		assertEquals(Arrays.asList("nativeBluetoothSetStatus 0 3", "nativeBluetoothSetStatus 0 2", "nativeBluetoothSetStatus 0 4",
			"nativeBluetoothSetStatus 0 5"), Engine.lines());
	}
}
