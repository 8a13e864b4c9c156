// Stand-in game server: one connected client.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class Session {

    public final StandInServer server;
    public final Socket socket;
    public Account account;
    public int x = 240;
    public int y = 252;
    public int dir = 1;
    /** In the city (after login, and back from the room list); the room list's GA clears it. */
    public boolean inCity;
    /** The table the client sits at, or null. */
    public Table table;

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    String label() {
        return account == null ? "#" + socket.getPort() : account.name;
    }

    /** One "}msg&" frame, written at once: the client drops a chunk's first byte when it is alone. */
    public synchronized void send(String msg) throws IOException {
        write(("}" + msg + "&").getBytes("UTF-8"));
        if (!msg.equals("C")) {
            StandInServer.log("-> " + label() + " " + msg);
        }
    }

    /** An avatar image block: C0 80, sex, part, index, the PNG, C0 80. */
    public synchronized void sendImage(int sex, int part, int index, byte[] png) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0xC0);
        b.write(0x80);
        b.write('0' + sex);
        b.write('0' + part);
        b.write(index);
        b.write(png);
        b.write(0xC0);
        b.write(0x80);
        write(b.toByteArray());
        StandInServer.log("-> " + label() + " image " + sex + "/" + part + "/" + index + " " + png.length + " bytes");
    }

    private void write(byte[] data) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }
}
