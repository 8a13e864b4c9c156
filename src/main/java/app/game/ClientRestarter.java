/*
 * Runs on its own thread to tear down and rebuild the owner's three connection objects in a fixed
 * order: the server client, then the message writer, then the message reader. Before each
 * replacement is built from the stored host, port and extra string, the old object is closed or
 * asked to stop and its field is cleared. A failed construction is swallowed, so that field stays
 * null.
 */
package app.game;

public final class ClientRestarter extends Thread {
    private final Choibai owner;
    private final String host;
    private final String port;
    /**
     * Passed only to the MessageWriter constructor.
     */
    private final String extra;

    ClientRestarter(Choibai parent, String h, String p, String e) {
        this.owner = parent;
        this.host = h;
        this.port = p;
        this.extra = e;
    }

    /**
     * Same rebuild as ConnectionRestarter; the old writer is closed before it is replaced.
     */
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
            this.owner.writerThread = new MessageWriter(Choibai.getGame(this.owner), this.host, this.port, this.extra);
        } catch (Exception e2) {
        }
        // The reader is told to stop instead of being closed, and a new one is built with only the
        // game reference.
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
