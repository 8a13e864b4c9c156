import java.io.IOException;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.StandInServer;

/**
 * Runs the stand-in server on free ports and the MIDlet in MicroEmulator's headless mode, in this
 * JVM, the server list reached through the proxy setting as in the README's start command.
 */
final class Harness {

    static StandInServer server;

    static StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer(0, 0);
            server.start();
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", "" + server.httpPort());
        }
        return server;
    }

    /** Starts Choibai as the emulator does and waits for its first screen. */
    static Choibai start() throws Exception {
        server();
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                        "Choibai"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof Choibai && current() != null;
            }
        });
        return (Choibai) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    /** A key as the phone sends it: pressed, then released. */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    /** Multi-tap typing: each character is its key's first letter (a d g j m p t w) or a digit pressed as often as needed. */
    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            key(Character.isDigit(c) ? c : '2' + "adgjmptw".indexOf(c));
        }
        Thread.sleep(600);
    }

    /** Name and password on the login screen, then fire: the server list is fetched, then picked. */
    static void login(String name, String pass) throws Exception {
        final Choibai app = (Choibai) MIDletBridge.getCurrentMIDlet();
        while (app.loginUser.length() > 0 || app.loginPass.length() > 0) {
            key(-7);
            key(-2);
        }
        key(-1);
        type(name);
        key(-2);
        type(pass);
        app.sumSlave = 0;
        key(-5);
        waitFor(new Condition() {
            public boolean holds() {
                return app.sumSlave > 0;
            }
        });
        Thread.sleep(200);
        key(-5);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
