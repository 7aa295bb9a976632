package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the SMS protocol of JSR-120 under MicroEmulator, whose Connector opens
 * "sms://..." through org.microemu.cldc.sms.Connection. Each message sent is appended to the
 * UTF-8 outbox file named by the system property gpsed.sms.outbox as one record:
 * {@code To: <number>}, the text, and a line {@code .}. Without the property sending fails.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        final String[] state = {address, null};
        return new TextMessage() {
            public String getAddress() {
                return state[0];
            }

            public void setAddress(String a) {
                state[0] = a;
            }

            public String getPayloadText() {
                return state[1];
            }

            public void setPayloadText(String text) {
                state[1] = text;
            }
        };
    }

    public void send(Message message) throws IOException {
        String outbox = System.getProperty("gpsed.sms.outbox");
        if (outbox == null) {
            throw new IOException("no SMS outbox (gpsed.sms.outbox)");
        }
        String to = message.getAddress();
        synchronized (Connection.class) {
            Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                w.write("To: " + to.substring(to.indexOf("//") + 2) + "\n" + ((TextMessage) message).getPayloadText() + "\n.\n");
            } finally {
                w.close();
            }
        }
    }

    public void close() {
    }
}
