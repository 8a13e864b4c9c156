import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Lớp này nhận gói tin để gửi đến server, mỗi lần gọi hàm send sẽ gửi ngay gói
 * tin đến server <br>
 * Lớp này nhận các gói tin để gửi đến server, mỗi lần gọi hàm send sẽ gửi lần
 * lượt nhiều gói tin đến server
 *
 */
public final class MessageSender {

    private Vector queue;
    private PrintStream out;
    private String command;
    private Choibai owner;

    /**
     * Khởi tạo connection đến server
     *
     * @param name tên dăng nhập
     * @param pass mật khẩu
     */
    public MessageSender(Choibai owner, String name, String pass) {
        this.owner = owner;
        queue = new Vector();
        try {
            out = new PrintStream(owner.client.socket.openOutputStream());
        } catch (IOException e) {
            owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
            return;
        }
        // Login command fields are LO|name|pass|dataVersion|version. Nothing is sent if the stream
        // failed to open above.
        command = "LO|" + name + "|" + pass + "|" + owner.dataVersion + "|" + owner.version;
        send(command);
    }

    public MessageSender(Choibai owner, String name, String pass, int imei) {
        this.owner = owner;
        queue = new Vector();
        try {
            out = new PrintStream(owner.client.socket.openOutputStream());
        } catch (IOException e) {
            owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
        }
        // A stream failure does not return early here; send then finds out null and only sets the
        // notice.
        command = "REGISTER|" + name + "|" + pass + "|" + imei;
        send(command);
    }

    public MessageSender(Choibai owner, String name, String pass, String email) {
        this.owner = owner;
        queue = new Vector();
        try {
            out = new PrintStream(owner.client.socket.openOutputStream());
        } catch (IOException e) {
            owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
        }
        command = "CPASS|" + name + "|" + pass + "|" + email + "|";
        send(command);
    }

    /**
     * Đóng kết nối
     */
    public final void close() {
        if (out != null) {
            out.close();
        }
    }

    /**
     * Gửi gói tin cho server
     *
     * @param msg chuỗi gửi đến server
     */
    public final void send(String msg) {
        // Without a stream, every message is dropped and a connection notice is set.
        if (out == null) {
            owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
            return;
        }
        queue.addElement(msg);
        String line;
        byte b[];
        // Each message is framed as '}' + text + '&' and encoded as UTF-8, so send("Q|") writes
        // the 4 bytes }Q|&.
        while (queue.size() > 0) {
            line = (String) queue.elementAt(0);
            line = "}" + line + "&";
            queue.removeElementAt(0);
            b = null;
            try {
                b = new byte[line.getBytes("UTF-8").length];
                System.arraycopy(line.getBytes("UTF-8"), 0, b, 0, line.getBytes("UTF-8").length);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            b[0] = '}';
            b[b.length - 1] = '&';
            try {
                out.write(b);
                out.flush();
                // PrintStream does not throw on write failure, so checkError is the only sign of a
                // broken connection.
                if (out.checkError()) {
                    owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
                }
            } catch (IOException e) {
                owner.notice = "Lỗi kết nối, hãy đăng nhập lại";
            }
        }
    }
}
