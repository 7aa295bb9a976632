/*
 * Exposes RemoteDevice's protected constructor to build a device from an address; the scanner
 * argument is ignored.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;

final class BluetoothDevice extends RemoteDevice {

    protected BluetoothDevice(BluetoothDeviceScanner scanner, String address) {
        super(address);
    }
}
