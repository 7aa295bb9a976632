package unnamed;

import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Bluetooth source: searches for devices (inquiry) and for the serial
 * port service of the chosen GPS receiver, whose record it hands to the
 * ConnectionWorker.
 */
public final class BluetoothDeviceScanner implements Transport, DiscoveryListener {

    private DiscoveryAgent agent;
    /** True while an inquiry or a service search runs */
    private boolean busy;
    private boolean inquiry;
    private int searchId = -1;
    private ServiceRecord[] records;
    private byte result;

    /**
     * Searches for devices and fills LocationTracker.entries, keyed by
     * display name. @return 7 done, 8 failed, 6 Bluetooth off
     */
    public final synchronized byte search() {
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            LocationTracker.entries.clear();
            result = 8;
            // When startInquiry returns false, busy stays false, so await returns at once and the
            // result is 8.
            inquiry = busy = agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (BluetoothStateException e) {
            return 6;
        }
        await();
        inquiry = false;
        return result;
    }

    /**
     * Searches the SPP service of the device in the ConnectionWorker
     * settings and starts the worker on it.
     * @return 10 connecting, 17 no service record, 18 device not reachable, 6 Bluetooth off, 11 no device chosen
     */
    public final synchronized byte connect() {
        ServiceInfo info = ConnectionWorker.getInstance().getService();
        if (info == null) {
            return 11;
        }
        // Cleared for each search. If it is still null after the wait, servicesDiscovered never
        // ran, and the result is 18, or 17 when the search ended with no records.
        records = null;
        result = 18;
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            // 0x1101 is the Serial Port Profile UUID.
            searchId = agent.searchServices(null, new UUID[] {new UUID(0x1101)}, new BluetoothDevice(this, info.getAddress()), this);
            busy = true;
        } catch (BluetoothStateException e) {
            return 6;
        } catch (IllegalArgumentException e) {
            return 18;
        }
        await();
        searchId = -1;
        if (records == null) {
            return result;
        }
        info.setRecords(records);
        ConnectionWorker.getInstance().setService(info);
        ConnectionWorker.getInstance().reset();
        return 10;
    }

    /** Waits at most 30 s for the running search */
    private void await() {
        // Waits in 1 s steps for up to 30 s. A search still running then is cancelled, and the
        // caller gets the result set before the search (8 or 18).
        long end = System.currentTimeMillis() + 30000L;
        while (busy && System.currentTimeMillis() < end) {
            try {
                wait(1000L);
            } catch (InterruptedException e) {
            }
        }
        if (busy) {
            stop();
        }
        // busy is always false on return, so the next search starts clean.
        busy = false;
    }

    /** Cancels a running inquiry or service search */
    public final void stop() {
        if (agent != null) {
            if (inquiry) {
                agent.cancelInquiry(this);
            }
            if (searchId != -1) {
                agent.cancelServiceSearch(searchId);
            }
        }
    }

    public final void release() {
        stop();
    }

    public final void setTracker(LocationTracker tracker) {
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass type) {
        ServiceInfo info = toEntry(device, type);
        // Entries are keyed by display name, so of two devices with the same name only the last
        // found is kept.
        LocationTracker.entries.put(info.getDisplayName(), info);
    }

    /** The list entry of a found device, named by its friendly name or else its address. */
    static ServiceInfo toEntry(RemoteDevice device, DeviceClass type) {
        String name = null;
        try {
            // false takes the cached name without asking the device. A failure or an empty name
            // falls back to the address.
            name = device.getFriendlyName(false);
        } catch (IOException e) {
        }
        if (name == null || name.length() == 0) {
            name = device.getBluetoothAddress();
        }
        int major = type.getMajorDeviceClass();
        // 2 phone, 3 computer (OBEX targets), 0 other (GPS candidate)
        ServiceInfo info = new ServiceInfo(device.getBluetoothAddress(), (byte) (major == 0x200 ? 2 : major == 0x100 ? 3 : 0));
        info.setDisplayName(name);
        return info;
    }

    public final synchronized void inquiryCompleted(int type) {
        result = (byte) (type == DiscoveryListener.INQUIRY_ERROR ? 8 : 7);
        busy = false;
        notifyAll();
    }

    /**
     * May run more than once per search; each call replaces the records of the one before.
     */
    public final void servicesDiscovered(int transId, ServiceRecord[] found) {
        records = found;
    }

    public final synchronized void serviceSearchCompleted(int transId, int type) {
        // Only "no records" sets 17; an error, termination or unreachable device keeps 18.
        if (type == DiscoveryListener.SERVICE_SEARCH_NO_RECORDS) {
            result = 17;
        }
        busy = false;
        notifyAll();
    }
}
