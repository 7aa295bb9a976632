/*
 * Pushes a file from the working directory to one selected Bluetooth device over OBEX and runs
 * device inquiries, reporting progress through a status byte and an error code that callers poll.
 * Sending takes two calls to send. The first starts a service search for the Object Push UUID on
 * the target; the servicesDiscovered and serviceSearchCompleted callbacks store its records and
 * set status 8. The next call sees 8 and starts run on a new thread. discover fills
 * LocationTracker.entries through deviceDiscovered. select must come before send, and reset
 * cancels searches and closes the session and file that run opened.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * Sends a track file to another device by OBEX Object Push over btgoep,
 * and searches the devices that can receive it.
 * Status: 0 idle, 1 busy, 8 push service found, 5 done, 16 failed (getError()).
 */
final class FileSender implements DiscoveryListener, Runnable {

    private static FileSender instance;
    /**
     * Read by callers to follow progress; set from send, discover, the listener callbacks and run.
     */
    private byte status;
    private int error;
    private String fileName;
    private ServiceInfo target;
    private DiscoveryAgent agent;
    /**
     * Transaction id returned by the last searchServices, used by cancel.
     */
    private int searchId;
    private ClientSession session;
    /**
     * Opened by run and left open until close.
     */
    private FileConnection file;

    static synchronized FileSender getInstance() {
        if (instance == null) {
            instance = new FileSender();
        }
        return instance;
    }

    byte getStatus() {
        return status;
    }

    int getError() {
        return error;
    }

    String getFileName() {
        return fileName;
    }

    /** Remembers the device to send to */
    void select(ServiceInfo info) {
        target = info;
    }

    /** Stops any search or transfer and starts again from idle */
    void reset() {
        // cancel already sets status 0, and close sets it again after closing.
        cancel();
        close();
        error = 0;
        fileName = null;
    }

    /** Looks for the push service of the target, or sends the file once it is found (status 8) */
    void send(String name) {
        // Must be read before status is overwritten with 1 below; otherwise the service that was
        // found would be forgotten.
        boolean found = status == 8;
        fileName = name;
        status = 1;
        if (found) {
            new Thread(this).start();
            return;
        }
        try {
            // 0x1105 is the OBEX Object Push service class UUID, and a null attribute set asks for
            // the default attributes; results arrive in servicesDiscovered and
            // serviceSearchCompleted.
            searchId = agent().searchServices(null, new UUID[] {new UUID(0x1105)}, new BluetoothDevice(null, target.getAddress()), this);
        } catch (BluetoothStateException e) {
            // Errors while obtaining the local device map to 6; any other failure, such as a null
            // target, maps to 1.
            fail(6);
        } catch (Throwable t) {
            fail(1);
        }
    }

    /** Searches devices; phones (2) and computers (3) go into LocationTracker.entries */
    void discover() {
        status = 1;
        try {
            // GIAC finds any discoverable device; results arrive in deviceDiscovered, and the
            // search ends in inquiryCompleted.
            agent().startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Throwable t) {
            fail(12);
        }
    }

    /** Aborts a device or service search */
    void cancel() {
        // Before agent() has ever been called there is nothing to cancel, but status is still
        // reset.
        if (agent != null) {
            agent.cancelInquiry(this);
            agent.cancelServiceSearch(searchId);
        }
        status = 0;
    }

    /** Closes the OBEX session and the file */
    void close() {
        try {
            if (session != null) {
                session.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
        }
        session = null;
        file = null;
        status = 0;
    }

    private DiscoveryAgent agent() throws BluetoothStateException {
        // Created once on first use; LocalDevice.getLocalDevice throws BluetoothStateException
        // when the stack is unavailable.
        if (agent == null) {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        }
        return agent;
    }

    private void fail(int code) {
        error = code;
        status = 16;
    }

    /** Pushes the file: CONNECT, PUT with NAME, TYPE and LENGTH, the bytes, DISCONNECT */
    public void run() {
        InputStream in;
        OutputStream out = null;
        try {
            // The path is the wDir setting followed directly by the file name, so wDir must carry
            // its own trailing separator.
            file = (FileConnection) Connector.open("file:///" + AppSettings.getValue("wDir") + fileName, Connector.READ);
            in = file.openInputStream();
        } catch (Throwable t) {
            // Any failure to open or read the file gives 63 before Bluetooth is touched.
            fail(63);
            return;
        }
        try {
            session = (ClientSession) Connector.open(target.getGoepUrl());
            // A refused CONNECT gives 12, the same code as other session failures, while a missing
            // connection handler gives 1.
            if (session.connect(null).getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
                fail(12);
                return;
            }
        } catch (ConnectionNotFoundException e) {
            fail(1);
            return;
        } catch (Throwable t) {
            fail(12);
            return;
        }
        try {
            HeaderSet headers = session.createHeaderSet();
            headers.setHeader(HeaderSet.NAME, fileName);
            headers.setHeader(HeaderSet.TYPE, "application/octet-stream");
            headers.setHeader(HeaderSet.LENGTH, new Long(file.fileSize()));
            Operation op = session.put(headers);
            out = op.openOutputStream();
            byte[] buf = new byte[512];
            // Copies in 512-byte chunks until read returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            out.close();
            // The response code is read after the output stream closes, which ends the PUT body.
            int code = op.getResponseCode();
            op.close();
            session.disconnect(null);
            if (code == ResponseCodes.OBEX_HTTP_OK) {
                status = 5;
            } else {
                // A non-OK PUT response gives 39, and any exception during the transfer gives 42.
                fail(39);
            }
        } catch (Throwable t) {
            fail(42);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass kind) {
        ServiceInfo info = BluetoothDeviceScanner.toEntry(device, kind);
        // Devices of kind 0 are dropped; the map is keyed by display name, so of two devices with
        // the same name only the later one is kept.
        if (info.getDeviceKind() != 0) {
            LocationTracker.entries.put(info.getDisplayName(), info);
        }
    }

    public void inquiryCompleted(int type) {
        // INQUIRY_TERMINATED, as after cancel, leaves the status where cancel set it.
        if (type == INQUIRY_COMPLETED) {
            status = 5;
        } else if (type == INQUIRY_ERROR) {
            fail(11);
        }
    }

    public void servicesDiscovered(int id, ServiceRecord[] records) {
        // The records are kept on the target so that hasGoep and getGoepUrl can use them.
        target.setRecords(records);
    }

    public void serviceSearchCompleted(int id, int type) {
        // A found push service wins however the search ended; otherwise an unreachable device
        // gives 18, other outcomes give 9, and a terminated search leaves the status alone.
        if (target.hasGoep()) {
            status = 8;
        } else if (type != SERVICE_SEARCH_TERMINATED) {
            fail(type == SERVICE_SEARCH_DEVICE_NOT_REACHABLE ? 18 : 9);
        }
    }
}
