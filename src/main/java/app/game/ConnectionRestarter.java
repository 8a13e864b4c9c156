/*
 * Runs on its own thread to rebuild the owner's server client, message writer and message reader,
 * in that order, from the stored host and port. Each old object is closed or stopped and its field
 * cleared first, so a constructor that throws leaves that field null. The exception is swallowed.
 */
package app.game;

public final class ConnectionRestarter extends Thread {
    private final Choibai owner;
    private final String host;
    private final String port;

    ConnectionRestarter(Choibai parent, String h, String p) {
        this.owner = parent;
        this.host = h;
        this.port = p;
    }

    public final void run() {
        if (this.owner.client != null) {
            this.owner.client.close();
            this.owner.client = null;
        }
        try {
            this.owner.client = new ServerClient(Choibai.getGame(this.owner), this.host, this.port);
        } catch (Exception e) {
        }
        if (this.owner.writerThread != null) {
            this.owner.writerThread.close();
            this.owner.writerThread = null;
        }
        try {
            // Unlike the other restarters, this builds the writer from host and port alone.
            this.owner.writerThread = new MessageWriter(Choibai.getGame(this.owner), this.host, this.port);
        } catch (Exception e2) {
        }
        if (this.owner.checkdata != null) {
            this.owner.checkdata.requestStop();
            this.owner.checkdata = null;
        }
        try {
            this.owner.checkdata = new MessageReader(Choibai.getGame(this.owner));
        } catch (Exception e3) {
        }
    }
}
