import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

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
    /** What the server printed: the lines it received (<-) and sent (->). */
    static final StringBuffer log = new StringBuffer();

    /**
     * Started once per JVM and shared by every test. Port 0 picks free ports.
     */
    static StandInServer server() throws IOException {
        if (server == null) {
            final java.io.PrintStream out = System.out;
            // Copies each server line to the console and into log, which the tests search.
            System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
                public void write(int b) {
                    out.write(b);
                    // Each byte is appended as a char, so only ASCII text in log matches reliably.
                    log.append((char) b);
                }
            }, true));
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
                // The system class loader makes the emulator's Choibai the same class the tests
                // cast to. The RMS lives in memory for one run, and the 240 x 320 screen fixes the
                // tap coordinates.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                        "Choibai"});
            }
        });
        // A daemon, so the emulator never keeps the JVM alive after the tests.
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
        // Gives the app time to handle the key before the next one.
        Thread.sleep(120);
    }

    /** Multi-tap typing: each character is its key's first letter (a d g j m p t w) or a digit pressed as often as needed. */
    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            // A digit's code is its character code ('0' = 48). A letter maps to '2' plus its
            // place, so 'm' is '6'. A letter outside the list gives '1'.
            key(Character.isDigit(c) ? c : '2' + "adgjmptw".indexOf(c));
        }
        // Lets multi-tap commit the last letter before the next key.
        Thread.sleep(600);
    }

    /** Name and password on the login screen, then fire: the server list is fetched, then picked. */
    static void login(String name, String pass) throws Exception {
        final Choibai app = (Choibai) MIDletBridge.getCurrentMIDlet();
        // The right soft key deletes and down moves to the other field, until both are empty.
        while (app.loginUser.length() > 0 || app.loginPass.length() > 0) {
            key(-7);
            key(-2);
        }
        // Three ups reach the name field at the top.
        key(-1);
        key(-1);
        key(-1);
        type(name);
        key(-2);
        type(pass);
        pickServer();
    }

    /** Starts the MIDlet and logs in to the city as an account of that name and password. */
    static Choibai city(String name) throws Exception {
        server().addAccount(name, name, 1);
        Choibai app = start();
        login(name, name);
        waitForScreen(GameScreen2.class);
        return app;
    }

    /** Fire on a filled form: the server list is fetched, then its first server is picked. */
    static void pickServer() throws Exception {
        final Choibai app = (Choibai) MIDletBridge.getCurrentMIDlet();
        // Reset so the wait sees the list fetched now, not an earlier one.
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

    /** A key held down for a while (the city walks while an arrow is held). */
    static void hold(int code, long ms) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    /** From the city: stands at a door's x (Phỏm 95, Ba cây 900, Tiến lên 760, quiz 282, miền Nam 465) and walks up into it. */
    static void door(int x) throws Exception {
        ((Choibai) MIDletBridge.getCurrentMIDlet()).yourPosX = x;
        hold(-1, 1500);
        waitForScreen(RoomListCanvas.class);
    }

    /** A private field of a screen, read as the screen holds it. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A second player without a phone: a socket that speaks the client's frames and keeps what it receives. */
    static final class Peer {
        final Socket socket;
        final Vector got = new Vector();

        Peer(String name) throws Exception {
            server().addAccount(name, "12345", 0);
            socket = new Socket("localhost", server().gamePort());
            final InputStream in = socket.getInputStream();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ByteArrayOutputStream frame = new ByteArrayOutputStream();
                        for (int c = in.read(); c >= 0; c = in.read()) {
                            // A frame runs up to '&'. Text up to the first '}' is dropped, and the
                            // rest decoded as UTF-8.
                            if (c == '&') {
                                String f = new String(frame.toByteArray(), "UTF-8");
                                got.addElement(f.substring(f.indexOf('}') + 1));
                                frame.reset();
                            } else {
                                frame.write(c);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }).start();
            // Logs in as a second player and waits for the server's acceptance.
            send("LO|" + name + "|12345|1|1.0.9");
            await("LO|1");
        }

        void send(String msg) throws IOException {
            socket.getOutputStream().write(("}" + msg + "&").getBytes("UTF-8"));
        }

        /** Waits for a received frame that starts with prefix, and returns it. */
        String await(final String prefix) throws Exception {
            final String[] found = new String[1];
            waitFor(new Condition() {
                public boolean holds() {
                    // Scans every frame received so far, so the last match wins and stale frames
                    // count.
                    for (int i = 0; i < got.size(); i++) {
                        if (((String) got.elementAt(i)).startsWith(prefix)) {
                            found[0] = (String) got.elementAt(i);
                        }
                    }
                    return found[0] != null;
                }
            });
            return found[0];
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitForScreen(final Class screen) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return screen.isInstance(current());
            }
        });
    }

    static void waitFor(Condition c) throws Exception {
        // Polls every 50 ms for 15 seconds, then fails with AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
