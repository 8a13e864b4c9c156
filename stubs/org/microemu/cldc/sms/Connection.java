// Stand-in for the phone's SMS service. MicroEmulator opens "sms://number" with the class
// org.microemu.cldc.sms.Connection (its jsr-120 one does nothing); this one, compiled with the
// program and found before the jar, prints the number and the text it is asked to send and keeps
// them in `sent` ("number|text"). Nothing is received.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    public static final Vector sent = new Vector();

    private String address = "";

    /** Called by MicroEmulator's Connector with the whole name, e.g. "sms://8x77". */
    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        Text m = new Text();
        m.address = to;
        return m;
    }

    public int numberOfSegments(Message m) {
        return 1;
    }

    /**
     * This stub returns null at once; a MessageConnection's receive under JSR 120 blocks until a
     * message arrives.
     */
    public Message receive() throws IOException {
        return null;
    }

    public void send(Message m) throws IOException {
        String number = m.getAddress().startsWith("sms://") ? m.getAddress().substring(6) : m.getAddress();
        String text = m instanceof TextMessage ? ((TextMessage) m).getPayloadText() : "";
        System.out.println("SMS to " + number + ": " + text);
        sent.addElement(number + "|" + text);
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String address;
        String text = "";
        final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return time;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
