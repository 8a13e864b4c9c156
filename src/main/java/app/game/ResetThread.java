/*
 * Background thread that clears the owner's httpConn field and then calls Choibai.connectHttp for
 * that owner.
 */
package app.game;

public final class ResetThread extends Thread {
    private final Choibai owner;

    ResetThread(Choibai parent) {
        this.owner = parent;
    }

    public final void run() {
        if (this.owner.httpConn != null) {
            this.owner.httpConn = null;
        }
        Choibai.connectHttp(this.owner);
    }
}
