// Stand-in for the game server, which is not part of this program: one small program on this
// machine that answers the client's commands over the framed socket protocol, and serves the
// server list over HTTP to the client's proxy setting. Values come from the requests and from the
// accounts it was told of (REGISTER, or --account name:pass on the command line).
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** A part of the server that answers some commands; handle returns false for the others. */
    public interface Handler {
        boolean handle(Session s, String[] w) throws IOException;

        void left(Session s) throws IOException;
    }

    public final Map<String, Account> accounts = new HashMap<String, Account>();
    public final List<Session> sessions = new ArrayList<Session>();
    public final List<Handler> handlers = new ArrayList<Handler>();
    public final int dataVersion = 1;
    /** A card top-up is a purchase: it is refused unless a test's own call sets this. */
    public volatile boolean cardsPay;
    private final ServerSocket game;
    private final ServerSocket http;
    private volatile boolean stopped;

    public StandInServer(int gamePort, int httpPort) throws IOException {
        game = new ServerSocket(gamePort);
        http = new ServerSocket(httpPort);
        handlers.add(new City(this));
        handlers.add(new Tables(this));
    }

    public static void main(String[] args) throws IOException {
        int gamePort = 8888;
        int httpPort = 8880;
        StandInServer server = null;
        List<String> told = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                gamePort = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--http-port")) {
                httpPort = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--account")) {
                told.add(args[++i]);
            }
        }
        server = new StandInServer(gamePort, httpPort);
        for (String t : told) {
            server.addAccount(t.substring(0, t.indexOf(':')), t.substring(t.indexOf(':') + 1), 1);
        }
        server.start();
        log("game port " + server.game.getLocalPort() + ", server list on HTTP port " + server.http.getLocalPort());
        // its threads are daemons, so the program lives as long as this one waits
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
        }
    }

    static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    public int gamePort() {
        return game.getLocalPort();
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public synchronized Account addAccount(String name, String pass, int sex) {
        Account a = new Account(name, pass, sex);
        accounts.put(name, a);
        return a;
    }

    public void start() {
        thread(new Runnable() {
            public void run() {
                while (!stopped) {
                    try {
                        final Socket socket = game.accept();
                        thread(new Runnable() {
                            public void run() {
                                serve(new Session(StandInServer.this, socket));
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread(new Runnable() {
            public void run() {
                while (!stopped) {
                    try {
                        Socket socket = http.accept();
                        serverList(socket);
                    } catch (IOException e) {
                        if (stopped) {
                            return;
                        }
                    }
                }
            }
        });
    }

    public void stop() throws IOException {
        stopped = true;
        game.close();
        http.close();
        synchronized (this) {
            for (Session s : new ArrayList<Session>(sessions)) {
                s.socket.close();
            }
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Any GET of infoslave.php, direct or through the proxy form, gets this server's address. */
    private void serverList(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        String request = head.toString();
        String body = "localhost|" + gamePort() + "\n";
        String status = request.startsWith("GET ") && request.substring(0, request.indexOf('\r')).contains("infoslave.php")
                ? "200 OK" : "404 Not Found";
        if (!status.startsWith("200")) {
            body = "";
        }
        log("HTTP " + (request.indexOf('\r') > 0 ? request.substring(0, request.indexOf('\r')) : request) + " -> " + status);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
                + "\r\nConnection: close\r\n\r\n" + body).getBytes("US-ASCII"));
        out.flush();
        socket.close();
    }

    /** Reads the client's "}msg&" frames and answers each. */
    private void serve(Session s) {
        synchronized (this) {
            sessions.add(s);
        }
        try {
            InputStream in = s.socket.getInputStream();
            java.io.ByteArrayOutputStream frame = null;
            int c;
            while ((c = in.read()) != -1) {
                if (c == '}' && frame == null) {
                    frame = new java.io.ByteArrayOutputStream();
                } else if (c == '&' && frame != null) {
                    String msg = new String(frame.toByteArray(), "UTF-8");
                    frame = null;
                    if (!msg.equals("C")) {
                        log("<- " + s.label() + " " + msg);
                    }
                    synchronized (this) {
                        dispatch(s, msg.split("\\|", -1));
                    }
                } else if (frame != null) {
                    frame.write(c);
                }
            }
        } catch (IOException e) {
            log("   " + s.label() + " " + e.getMessage());
        } finally {
            synchronized (this) {
                sessions.remove(s);
                try {
                    for (Handler h : handlers) {
                        h.left(s);
                    }
                    s.socket.close();
                } catch (IOException e) {
                }
            }
            log("   " + s.label() + " left");
        }
    }

    void dispatch(Session s, String[] w) throws IOException {
        String cmd = w[0];
        if (cmd.equals("LO")) {
            Account a = accounts.get(w[1]);
            if (a == null || !a.pass.equals(w[2])) {
                s.send("LO|0");
                return;
            }
            for (Session other : sessions) {
                if (other != s && other.account == a) {
                    // the one logged in is sent back to its login screen; the new one may try again
                    other.send("KILL|");
                    s.send("LO|2");
                    return;
                }
            }
            s.account = a;
            s.inCity = true;
            if (num(w[3]) < dataVersion) {
                Avatars.sendAll(s);
            }
            s.send("LO|1|" + Account.ROOMS + "|" + Account.TABLES + "|4|" + a.money + "|" + a.sex + "|" + a.hair + "|"
                    + a.clothes + "|" + a.hat + "|" + a.exp + "|1.0.9|" + dataVersion + "|" + Quiz.RECORD_PRICE + "|1|"
                    + Quiz.HELP + "|" + City.FORTUNE_PRICE);
            for (Handler h : handlers) {
                h.handle(s, w);
            }
        } else if (cmd.equals("REGISTER")) {
            if (w[1].length() == 0 || accounts.containsKey(w[1])) {
                s.send("REGISTER|0|x|1");
            } else {
                addAccount(w[1], w[2], num(w[3]) & 1);
                s.send("REGISTER|1|x|1");
            }
        } else if (cmd.equals("CPASS")) {
            Account a = accounts.get(w[1]);
            if (a == null || !a.pass.equals(w[2])) {
                s.send("CPASS|0");
            } else {
                a.pass = w[3];
                s.send("CPASS|1");
            }
        } else if (cmd.equals("Q")) {
            s.socket.close();
        } else if (!cmd.equals("C") && !cmd.equals("KI") && s.account != null) {
            for (Handler h : handlers) {
                if (h.handle(s, w)) {
                    return;
                }
            }
            log("   no answer for " + cmd);
        }
    }

    /** The numbers the client sends, read as it writes them; anything else counts as 0. */
    public static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
