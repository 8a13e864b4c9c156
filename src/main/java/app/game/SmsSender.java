package app.game;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsSender implements Runnable {
    private MessageConnection mySC = null;
    private TextMessage tm = null;
    private String sc_address = "";
    private String messageb = "";

    public SmsSender(String address, String message) {
        this.sc_address = address;
        this.messageb = message;
        new Thread(this).start();
    }

    public final void run() {
        try {
            this.mySC = (MessageConnection) Connector.open("sms://" + this.sc_address);
            this.tm = (TextMessage) this.mySC.newMessage("text");
            this.tm.setPayloadText(this.messageb);
            this.mySC.send(this.tm);
        } catch (Exception e) {
        } finally {
            try {
                // If opening failed, mySC is still null and the exception from this call is caught
                // below.
                this.mySC.close();
            } catch (Exception e2) {
            }
        }
    }
}
