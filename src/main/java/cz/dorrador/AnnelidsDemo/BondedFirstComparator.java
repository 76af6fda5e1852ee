package cz.dorrador.AnnelidsDemo;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

/**
 * Orders bonded devices first, then phones before other classes. A device with no class counts as
 * not a phone, and Collections.sort keeps equal devices in discovery order.
 */
public final class BondedFirstComparator implements Comparator<BluetoothDevice> {
    @Override
    public int compare(BluetoothDevice leftDev, BluetoothDevice rightDev) {
        if (leftDev.getBondState() == BluetoothDevice.BOND_BONDED && rightDev.getBondState() != BluetoothDevice.BOND_BONDED) return -1;
        if (leftDev.getBondState() != BluetoothDevice.BOND_BONDED && rightDev.getBondState() == BluetoothDevice.BOND_BONDED) return 1;
        BluetoothClass leftClass = leftDev.getBluetoothClass();
        BluetoothClass rightClass = rightDev.getBluetoothClass();
        // A missing class is no phone, which keeps the order transitive.
        int leftMajor = leftClass == null ? -1 : leftClass.getMajorDeviceClass();
        int rightMajor = rightClass == null ? -1 : rightClass.getMajorDeviceClass();
        if (leftMajor == BluetoothClass.Device.Major.PHONE &&
                rightMajor != BluetoothClass.Device.Major.PHONE) return -1;
        if (leftMajor != BluetoothClass.Device.Major.PHONE &&
                rightMajor == BluetoothClass.Device.Major.PHONE) return 1;
        return 0;
    }
}
