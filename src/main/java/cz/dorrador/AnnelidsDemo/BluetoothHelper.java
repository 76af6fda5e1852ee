/*
 * Wraps the Android Bluetooth adapter for a game. It tracks adapter state, permissions, discovery
 * and RFCOMM connections, and reports every change to Annelids through numbered status slots. The
 * activity calls resume and pause to register this receiver. Broadcasts then drive onReceive,
 * which updates state and collects found devices; when discovery finishes, it queries those
 * devices one by one over SDP for either service UUID. A connection comes from connect
 * (ConnectThread) or startServer (AcceptThread), and either hands its socket to a ConnectedThread,
 * which publishes outputStream for send and forwards received bytes; the thread fields and
 * outputStream are written by both the caller and these worker threads.
 */
package cz.dorrador.AnnelidsDemo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;

public final class BluetoothHelper extends BroadcastReceiver {
    /**
     * SERVICE_UUID is the RFCOMM record both listened on and connected to; an SDP reply listing it
     * or SECONDARY_UUID marks the device as a game.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("16c49c3a-3a3b-4a80-aa96-f687dba23a2b");
    public static final UUID SECONDARY_UUID = UUID.fromString("2b3aa2db-87f6-96aa-804a-3b3a3a9cc416");
    /**
     * Null when the device has no Bluetooth; most public methods return at once in that case.
     */
    public final BluetoothAdapter adapter;
	public final AppCompatActivity activity;
	public final Context context;
    public ConnectThread connectThread;
    public AcceptThread acceptThread;
    /**
     * AcceptThread checks this field to turn away a second peer, and ConnectedThread clears it
     * itself when its connection ends.
     */
    public ConnectedThread connectedThread;
    /**
     * Set by ConnectedThread once its socket is open and reset to null when it ends; send writes
     * only while it is non-null.
     */
    public OutputStream outputStream;
    /**
     * Values set below: 0 initially, 1 no adapter, 2 off, 3 turning off, 4 turning on, 5 on; each
     * change is reported as status slot 0 by setState.
     */
    public int state = 0;
    public final IntentFilter intentFilter = new IntentFilter();
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the helper, so the
     * discovery timeout runs there.
     */
    public final Handler handler = new Handler();
    public boolean hasPermissions = false;
    /**
     * Set after a refused request; requestPermissions then stays silent until
     * askForLocationPermissionAgain or the adapter turning on clears it.
     */
    public boolean permissionDenied = false;
    /**
     * The wish to scan, which outlives single rounds; discoveryPhase tracks the step within the
     * current round.
     */
    public boolean discovering = false;
    public int discoveryPhase = 0;// 0 not discovering, 1 discovering, 2 listing uuids
    public Runnable discoveryTimeout;
    /**
     * Filled from ACTION_FOUND during one round, cleared when a round starts or stops, then sorted
     * and walked by nextDeviceIndex.
     */
    public final Vector<BluetoothDevice> foundDevices = new Vector<>();
    /**
     * Incremented as each query is sent, so the device whose reply is awaited sits at
     * nextDeviceIndex - 1.
     */
    public int nextDeviceIndex = 0;
    /**
     * The id of the ending round is passed to bluetoothCleanDiscoveredGames before the increment,
     * so each round reports its games under a fresh id.
     */
    public int scanId = 0;

    /**
     * Only builds the filter; registration happens in resume. Without an adapter it reports state
     * 1 and leaves the filter empty.
     */
    public BluetoothHelper(AppCompatActivity _activity, Context _context) {
		activity = _activity;
		context = _context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // device does not support bluetooth
            setState(1);
            return;
        }
        // Permissions are read once here and read again before each scan, server start and
        // request.
        hasPermissions = hasRequiredPermissions();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
	}

    /**
     * Broadcasts sent while paused are never seen, so resume re-registers and republishes every
     * status slot from the adapter's current values.
     */
    public void resume() {
        if (adapter == null) return;
        context.registerReceiver(this, intentFilter);
        handleAdapterState(adapter.getState());
        setState(state);
        // On newer Android these adapter queries need runtime permissions and can throw
        // SecurityException, so slots 1, 2 and 5 are refreshed only when they are held.
        if (hasPermissions)
            try {
                Annelids.bluetoothSetStatus(1, adapter.isDiscovering() ? 1 : 0);
                // Slot 5 stays on during the SDP phase even though the adapter is no longer
                // discovering.
                Annelids.bluetoothSetStatus(5, adapter.isDiscovering() || discoveryPhase == 2 ? 1 : 0);
                Annelids.bluetoothSetStatus(2, adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ? 1 : 0);
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        // Connected means a ConnectedThread exists and has published its output stream.
        Annelids.bluetoothSetStatus(3, connectedThread != null && outputStream != null ? 1 : 0);
        Annelids.bluetoothSetStatus(4, hasPermissions ? 1 : 0);
    }

    public static void notifyConnectionState(BluetoothHelper helper, boolean isConnected) {
        Objects.requireNonNull(helper);
        Annelids.bluetoothSetStatus(3, isConnected ? 1 : 0);
    }
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, for example
     * pause without a prior resume; it is recorded and ignored.
     */
    public void pause() {
        if (adapter == null) return;
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * The resulting state changes arrive later as ACTION_STATE_CHANGED.
     */
    public void disableBluetooth() {
        if (adapter == null) return;
        adapter.disable();
    }
    public void enableBluetooth() {
        if (adapter == null) return;
        adapter.enable();
    }
    /**
     * Each call starts a new round: the list is cleared and scanId advances even when permissions
     * are missing or the adapter is off. discovering stays true in that case, so
     * handleAdapterState restarts the scan once the adapter reports STATE_ON.
     */
    public void startDiscovering() {
        if (adapter == null) return;
        discovering = true;
        foundDevices.clear();
        Annelids.bluetoothCleanDiscoveredGames(scanId);
        scanId++;
        hasPermissions = hasRequiredPermissions();
        if (!hasPermissions) return;
        if (adapter.getState() == BluetoothAdapter.STATE_ON){
            requestPermissions();
            // A scan that never starts is caught by the timeout: if after 3000 ms the round is
            // still in phase 1 and the adapter is not discovering, the round restarts.
            // ACTION_DISCOVERY_STARTED cancels it, and a finished scan has moved to phase 2, so
            // the check does nothing then.
            adapter.startDiscovery();
            discoveryPhase = 1;
            // Keeps at most one timeout pending.
            if (discoveryTimeout != null) handler.removeCallbacks(discoveryTimeout);
            discoveryTimeout = new Runnable() {
                @Override
                public void run() {
                    if (!discovering || discoveryPhase != 1 || adapter.isDiscovering()) return;
                    startDiscovering();
                }
            };
            handler.postDelayed(discoveryTimeout, 3000);
        }
    }
    /**
     * Clearing discovering first stops the timeout, the finish handler, UUID replies and
     * fetchNextDeviceUuids from starting more work.
     */
    public void stopDiscovering() {
        if (adapter == null) return;
        discovering = false;
        foundDevices.clear();
        discoveryPhase = 0;
        Annelids.bluetoothSetStatus(5, 0);
        hasPermissions = hasRequiredPermissions();
        if (!hasPermissions) return;
        if (adapter.getState() == BluetoothAdapter.STATE_ON){
            adapter.cancelDiscovery();
        }
    }
    /**
     * Asks the user for 300 seconds of discoverability if needed, but listening starts at once
     * whatever the answer; onReceive asks again whenever discoverability lapses while no peer is
     * connected.
     */
    public void startServer() {
        hasPermissions = hasRequiredPermissions();
        if (adapter == null || !hasPermissions) return;
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            context.startActivity(intent);
        }
        acceptThread = new AcceptThread();
        acceptThread.start();
    }
    /**
     * Stopping the server also drops any client attempt and open connection.
     */
    public void stopServer() {
        if (adapter == null) return;
        disconnect();
    }
    /**
     * The attempt runs in the background; a failure comes back as bluetoothError code 1.
     */
    public void connect(String address) {
        if (adapter == null) return;
	    BluetoothDevice device = adapter.getRemoteDevice(address);
        connectThread = new ConnectThread(device);
        connectThread.start();
    }
    /**
     * For each thread: set closing so its error path stays quiet, close its socket to end a
     * blocking connect, accept or read, then wait at most 100 ms. The reference is dropped even if
     * the thread is still alive after that.
     */
    public void disconnect() {
        if (adapter == null) return;
        if (connectThread != null) {
            if (connectThread.isAlive()) {
                connectThread.closing = true;
                if (connectThread.socket != null)
                    try {
                        connectThread.socket.close();
                    } catch (IOException ignored) {
                    }
                try {
                    connectThread.join(100);
                } catch (InterruptedException ignored) {
                }
            }
            connectThread = null;
        }
        if (acceptThread != null) {
            if (acceptThread.isAlive()) {
                acceptThread.closing = true;
                if (acceptThread.serverSocket != null) {
                    try {
                        acceptThread.serverSocket.close();
                    } catch (IOException ignored) {
                    }
                    // With the field null, the accept loop stops at its next check instead of
                    // reusing the closed socket.
                    acceptThread.serverSocket = null;
                }
                acceptThread.interrupt();
                try {
                    acceptThread.join(100);
                } catch (InterruptedException ignored) {
                }
            }
            acceptThread = null;
        }
        if (connectedThread != null) {
            if (connectedThread.isAlive()) {
                connectedThread.closing = true;
                try {
                    connectedThread.socket.close();
                } catch (IOException ignored) {
                }
                try {
                    connectedThread.join(100);
                } catch (InterruptedException ignored) {
                }
            }
            // ConnectedThread also clears this field itself when its loop ends.
            connectedThread = null;
        }
    }
    /**
     * Messages are dropped without notice while no connection is open; write failures use error
     * code 3, the same code as read failures.
     */
    public void send(byte[] message) {
        try {
            if (outputStream != null)
                outputStream.write(message);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Annelids.bluetoothError(3, e.getLocalizedMessage());
        }
    }
    /**
     * The answer is handled by onRequestPermissionsResult, which does not look at request code 5.
     */
    public void requestPermissions() {
	    if (permissionDenied) return;
	    hasPermissions = hasRequiredPermissions();
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(activity, getRequiredPermissions(), 5);
        }
    }

    /**
     * All required permissions must be granted; one missing returns false.
     */
    public boolean hasRequiredPermissions() {
        for (String p : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * API 31 and up needs the three Bluetooth runtime permissions, API 29 and 30 fine location,
     * and older versions coarse location, for scanning to return results.
     */
    public String[] getRequiredPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
	}
    /**
     * Clears the denial flag so the system dialog can be shown again.
     */
    public void askForLocationPermissionAgain() {
        permissionDenied = false;
        requestPermissions();
    }
    /**
     * Each required permission must appear in the result with a grant, and the loop stops at the
     * first that does not. Example on API 31: SCAN and CONNECT granted but ADVERTISE refused gives
     * allGranted false, slot 4 set to 0 and permissionDenied true. An empty result, as from a
     * cancelled dialog, also counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allGranted = true;
        for (String rp: getRequiredPermissions()) {
            boolean found = false;
            for (int i = 0; i < permissions.length; ++i) {
                if (permissions[i].equals(rp) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    found = true;
                    break;
                }
            }
            if (!found)
                allGranted = false;
            if (!allGranted) break;
        }
        if (allGranted) {
            hasPermissions = true;
            Annelids.bluetoothSetStatus(4, 1);
            permissionDenied = false;
        } else {
            Annelids.bluetoothSetStatus(4, 0);
            permissionDenied = true;
        }
    }
    @RequiresPermission(anyOf = {
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The default -1 matches no case in handleAdapterState, so state stays unchanged.
            int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            handleAdapterState(adapterState);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            // The scan really started, so the restart timeout is no longer needed.
            if (discoveryTimeout != null) handler.removeCallbacks(discoveryTimeout);
            discoveryTimeout = null;
            Annelids.bluetoothSetStatus(1, 1);
            Annelids.bluetoothSetStatus(5, 1);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Annelids.bluetoothSetStatus(1, 0);
            // Only a round started here, still in phase 1, moves on to SDP queries; a scan started
            // elsewhere or already stopped just clears slot 5.
            if (discovering && discoveryPhase == 1) {
                discoveryPhase = 2;
                // Bonded devices and phones are queried first, so likely peers are found sooner.
                Collections.sort(foundDevices, new BondedFirstComparator());
                nextDeviceIndex = 0;
                fetchNextDeviceUuids();
            } else {
                Annelids.bluetoothSetStatus(5, 0);
            }
        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
            int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
            Annelids.bluetoothSetStatus(2, scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ? 1 : 0);
            // Keeps the device discoverable for as long as the server waits for its first peer.
            if (scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE &&
                    acceptThread != null && connectedThread == null) {
                // server is still waiting for a connection, ask to be discoverable again
                Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                this.context.startActivity(i);
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothClass deviceClass = device.getBluetoothClass();
            boolean isGameClass = true;
            if (deviceClass != null) {
                int majorDeviceClass = deviceClass.getMajorDeviceClass();
                // A device with no class is kept. Listed classes are dropped, so a headset
                // (AUDIO_VIDEO) is skipped while a phone or computer is kept.
                isGameClass = majorDeviceClass != BluetoothClass.Device.Major.AUDIO_VIDEO &&
                        majorDeviceClass != BluetoothClass.Device.Major.HEALTH &&
                        majorDeviceClass != BluetoothClass.Device.Major.IMAGING &&
                        majorDeviceClass != BluetoothClass.Device.Major.MISC &&
                        majorDeviceClass != BluetoothClass.Device.Major.NETWORKING &&
                        majorDeviceClass != BluetoothClass.Device.Major.PERIPHERAL &&
                        majorDeviceClass != BluetoothClass.Device.Major.WEARABLE &&
                        majorDeviceClass != BluetoothClass.Device.Major.TOY;
            }
            if (!isGameClass) {
                return;
            }
            // BluetoothDevice equality compares addresses, so repeated reports of one device in a
            // round keep a single entry.
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
            }
        } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
            // uuids is null when SDP returned nothing, but the walk below still advances.
            Parcelable[] uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
            BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (uuids != null)
                for (Parcelable u : uuids) {
                    UUID id = ((ParcelUuid) u).getUuid();
                    if (id.equals(SERVICE_UUID) || id.equals(SECONDARY_UUID)) {
                        // Reported once per matching UUID, so a device listing both is reported
                        // twice under the same scanId.
                        Annelids.bluetoothGameDiscovered(scanId, dev.getAddress(), dev.getName());
                    }
                }
            if (discovering && discoveryPhase == 2) {
                // Only the reply for the device just queried advances the walk, so one query is
                // outstanding at a time and stray or cached replies are ignored. Example: after
                // querying index 0, nextDeviceIndex is 1, and only a reply from foundDevices[0]'s
                // address sends the next query.
                if (nextDeviceIndex - 1 >= 0 && nextDeviceIndex - 1 < foundDevices.size()
                        && dev.getAddress().equals(foundDevices.get(nextDeviceIndex - 1).getAddress()))
                    fetchNextDeviceUuids();
            }
        }
    }

    public void handleAdapterState(int adapterState) {
        switch (adapterState) {
            case BluetoothAdapter.STATE_ON:
                // Moves to 5 only from states 0, 2, 3 and 4; reaching it clears the denial so a
                // permission request can show again.
                if (state == 0 || state == 4 ||
                        state == 2 || state == 3) {
                    setState(5);
                    permissionDenied = false;
                }
                // Restarts a scan that could not start while the adapter was off.
                if (discovering)
                    // discovery was requested while bluetooth was not on
                    startDiscovering();
                break;
            case BluetoothAdapter.STATE_OFF:
                setState(2);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                setState(4);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                setState(3);
        }
    }

    /**
     * Requests SDP for the next device and advances the index. Its ACTION_UUID reply asks for the
     * one after; a request that cannot be started moves on at once. Once the index passes the end
     * of the list, discovery restarts, so scanning runs continuously while discovering is true.
     */
    public void fetchNextDeviceUuids() {
        if (!discovering) return;
        if (nextDeviceIndex >= foundDevices.size())
            // end - re-run
            // scan in period
            startDiscovering();
        else {
            BluetoothDevice dev = foundDevices.get(nextDeviceIndex);
            boolean requested = false;
            try {
                // A false result means the query was not started; a NullPointerException is
                // treated the same way.
                requested = dev.fetchUuidsWithSdp();
            } catch (NullPointerException ignored) {
            }
            // The increment happens before the reply arrives, which is why onReceive compares
            // against nextDeviceIndex - 1.
            nextDeviceIndex++;
            if (!requested)
                fetchNextDeviceUuids();
        }
    }

    public void setState(int newState) {
        // Repeats are dropped, so slot 0 only receives actual changes.
        if (state == newState) return;
        state = newState;
        Annelids.bluetoothSetStatus(0, newState);
    }
    /**
     * The socket is made on the caller's thread; if that fails, error 1 is reported and run
     * returns at once.
     */
    public final class ConnectThread extends Thread {
        public boolean closing = false;
        public final BluetoothSocket socket;
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (!closing) Annelids.bluetoothError(1, e.getLocalizedMessage());
            }
            socket = tmp;
        }

        @Override
        public void run() {
            if (socket == null) return;

            try {
                // Blocks until connected or failed; when disconnect closes the socket it throws
                // with closing set, so no error is reported.
                socket.connect();
            } catch (IOException connectException) {
                if (!closing) Annelids.bluetoothError(1, connectException.getLocalizedMessage());
                // unable to connect; close the socket
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                return;
            }
            // The connection attempt succeeded. Perform work associated with
            // the connection in a separate thread.
            connectedThread = new ConnectedThread(socket);
            connectedThread.start();
        }
    }

    /**
     * Runs until accept fails or disconnect releases the server socket.
     */
    public final class AcceptThread extends Thread {
        public boolean closing = false;
        public BluetoothServerSocket serverSocket;

        @Override
        public void run() {
            try {
                // This service record is what clients find through SDP and match against
                // SERVICE_UUID; a failure here is error code 2.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("cz.dorrador.annelids", SERVICE_UUID);
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (!closing) Annelids.bluetoothError(2, e.getLocalizedMessage());
                return;
            }
            BluetoothSocket socket = null;
            // Keep listening until exception occurs or the server socket is released.
            while (true) {
                // The local copy keeps one socket through the check and accept even if disconnect
                // nulls the field from another thread.
                BluetoothServerSocket listening = serverSocket;
                if (listening == null) break;
                try {
                    socket = listening.accept();
                } catch (IOException | SecurityException e) {
                    if (!closing) {
                        Annelids.bluetoothError(2, e.getLocalizedMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    try {
                        // Any accept failure closes the server socket and ends listening for good.
                        listening.close();
                    } catch (IOException ignored) {
                    }
                    break;
                }

                // The loop keeps accepting after a connection. A peer that connects while another
                // connection is open is turned away, so the open one keeps the output stream.
                if (socket != null) {
                    if (connectedThread != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                        continue;
                    }
                    connectedThread = new ConnectedThread(socket);
                    connectedThread.start();
                }
            }
        }
    }

    /**
     * Owns one open socket: it publishes the output stream, forwards incoming bytes, and clears
     * the shared fields on exit.
     */
    public final class ConnectedThread extends Thread {
        public boolean closing = false;
        public final BluetoothSocket socket;
        public ConnectedThread(BluetoothSocket s) {
            socket = s;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            try {
                // Published before reading starts, so send works as soon as slot 3 reads 1.
                outputStream = socket.getOutputStream();
                notifyConnectionState(BluetoothHelper.this, true);

                // Each read hands Annelids at most 4096 bytes; the stream keeps no message
                // boundaries, so one message may arrive split across reads or joined with the
                // next.
                byte[] buffer = new byte[4096]; // buffer store for the stream
                int bytes; // bytes returned from read()

                // Keep listening to the InputStream until an exception occurs.
                inputStream = socket.getInputStream();
                // Read from the InputStream.
                while ((bytes = inputStream.read(buffer)) > 0) {
                    Annelids.bluetoothReceive(buffer, bytes);
                }
            } catch (IOException e) {
                // Read errors are reported as code 3 unless disconnect is closing the socket.
                if (!closing) Annelids.bluetoothError(3, e.getLocalizedMessage());
            }
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            notifyConnectionState(BluetoothHelper.this, false);
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            // Clearing both fields lets AcceptThread take a new peer and makes resume report no
            // connection.
            outputStream = null;
            connectedThread = null;
            notifyConnectionState(BluetoothHelper.this, false);
        }

    }
}
