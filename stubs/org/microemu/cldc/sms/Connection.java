/*
 * A stand-in for the phone's message network, not the real thing: it reaches no phone and no
 * network, and exists so that "sms://" can be used under MicroEmulator on this machine.
 *
 * MicroEmulator opens an "sms://" URL by loading the class org.microemu.cldc.sms.Connection by
 * name; the one in microemu-jsr-120 2.0.3 returns null. This class has the same name and is used
 * instead when it comes first on the class path. "sms://:5000" opens a server connection on port
 * 5000 in this JVM; a message sent through "sms://+123:5000" is handed to the server connection on
 * port 5000, whatever the number, and its listener is told on a new thread. A message to a port
 * nobody has opened is dropped.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** Server connections by port. */
    private static final Hashtable servers = new Hashtable();

    private String url;
    private final Vector inbox = new Vector();
    private MessageListener listener;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.url = name;
        if (name.startsWith("sms://:")) {
            servers.put(port(name), c);
        }
        return c;
    }

    /** "sms://+123:5000" gives "5000"; an address without a port gives "". */
    private static String port(String address) {
        int i = address.indexOf(':', "sms://".length());
        return i < 0 ? "" : address.substring(i + 1);
    }

    public Message newMessage(String type) {
        return newMessage(type, url);
    }

    public Message newMessage(String type, String address) {
        // Any type other than binary gives a text message here, while MessageConnection throws
        // IllegalArgumentException for an unknown type.
        Msg m = BINARY_MESSAGE.equals(type) ? new Binary() : new Text();
        m.address = address;
        return m;
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public void send(Message msg) throws IOException {
        final Connection to = (Connection) servers.get(port(msg.getAddress()));
        if (to == null) {
            return;
        }
        synchronized (to) {
            to.inbox.addElement(msg);
            to.notifyAll();
        }
        final MessageListener l = to.listener;
        if (l != null) {
            new Thread() {
                public void run() {
                    l.notifyIncomingMessage(to);
                }
            }.start();
        }
    }

    /**
     * This waits even on a client connection or after close, while MessageConnection throws
     * IOException in both cases.
     */
    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        Message m = (Message) inbox.firstElement();
        inbox.removeElementAt(0);
        return m;
    }

    public void setMessageListener(MessageListener l) {
        listener = l;
    }

    public void close() {
        if (servers.get(port(url)) == this) {
            servers.remove(port(url));
        }
    }

    static class Msg implements Message {
        String address;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }
    }

    static class Text extends Msg implements TextMessage {
        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    static class Binary extends Msg implements BinaryMessage {
        private byte[] data;

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
