package cz.dorrador.AnnelidsDemo;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

/**
 * Orders bonded devices first, then phones before other classes. A device with no class compares
 * equal, and Collections.sort keeps equal devices in discovery order.
 */
public final class BondedFirstComparator implements Comparator {
    @Override
    public int compare(Object left, Object right) {
        BluetoothDevice leftDev = (BluetoothDevice)left;
        BluetoothDevice rightDev = (BluetoothDevice)right;
        if (leftDev.getBondState() == BluetoothDevice.BOND_BONDED && rightDev.getBondState() != BluetoothDevice.BOND_BONDED) return -1;
        if (leftDev.getBondState() != BluetoothDevice.BOND_BONDED && rightDev.getBondState() == BluetoothDevice.BOND_BONDED) return 1;
        BluetoothClass leftClass = leftDev.getBluetoothClass();
        BluetoothClass rightClass = rightDev.getBluetoothClass();
        // Without both classes the phone rule cannot apply, so the pair ties.
        if (leftClass == null || rightClass == null) return 0;
        if (leftClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE &&
                rightClass.getMajorDeviceClass() != BluetoothClass.Device.Major.PHONE) return -1;
        if (leftClass.getMajorDeviceClass() != BluetoothClass.Device.Major.PHONE &&
                rightClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE) return 1;
        return 0;
    }
}
