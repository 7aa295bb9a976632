package stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Stands in for a phone or computer that receives files over Bluetooth: an OBEX Object Push
 * service (btgoep, UUID 0x1105) on BlueCove's emulated radio that saves each PUT, under the
 * name of its NAME header, to a folder (argument, or -Dgpsed.receiver.dir, default "received").
 * Run beside GPSed with -Dbluecove.stack=emulator; for two JVMs start this one with
 * -Dbluecove.emu.rmiRegistry=true and GPSed with -Dbluecove.emu.rmiRegistryHost=localhost.
 * In one JVM (tests) start it on its own emulated device: EmulatorTestsHelper.runNewEmulatorStack(receiver).
 */
public final class FileReceiver extends ServerRequestHandler implements Runnable {
    private final File dir;
    private SessionNotifier notifier;
    private volatile boolean stopped;

    public FileReceiver(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("bluecove.stack", System.getProperty("bluecove.stack", "emulator"));
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("gpsed.receiver.dir", "received"));
        System.out.println("FileReceiver: saving to " + dir.getAbsolutePath());
        new FileReceiver(dir).run();
    }

    /** Offers the service and serves connections until stop(). */
    public void run() {
        dir.mkdirs();
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            notifier = (SessionNotifier) MicroeditionConnector.open("btgoep://localhost:" + new UUID(0x1105) + ";name=OPP");
            System.out.println("FileReceiver: " + LocalDevice.getLocalDevice().getBluetoothAddress() + " ready");
            while (!stopped) {
                notifier.acceptAndOpen(this);
            }
        } catch (IOException e) {
            if (!stopped) {
                e.printStackTrace();
            }
        }
    }

    public void stop() throws IOException {
        stopped = true;
        if (notifier != null) {
            notifier.close();
        }
    }

    public int onConnect(HeaderSet request, HeaderSet reply) {
        return ResponseCodes.OBEX_HTTP_OK;
    }

    public int onPut(Operation op) {
        try {
            String name = (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME);
            if (name == null || new File(name).getName().length() == 0) {
                return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
            }
            InputStream in = op.openInputStream();
            OutputStream out = new FileOutputStream(new File(dir, new File(name).getName()));
            try {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            System.out.println("FileReceiver: received " + name);
            return ResponseCodes.OBEX_HTTP_OK;
        } catch (IOException e) {
            return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
        }
    }
}
