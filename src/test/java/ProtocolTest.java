/*
 * Tests the wire format both ways on local sockets opened on free ports. The first test points the
 * app at a server socket and reads the login frame MessageSender writes. It then sends back text
 * frames wrapped around an image block and checks the queue, the image slot and the stored record.
 * The second test serves a three-line server list over HTTP and checks which lines are kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.rms.RecordEnumeration;

public class ProtocolTest {

    static Choibai app;

    @BeforeClass
    public static void start() throws Exception {
        app = Harness.start();
    }

    @Test
    public void framesSentTextAndSplitsReceivedTextFromImageBlocks() throws Exception {
        // Port 0 lets the system choose a free port, which the app is then given as text.
        ServerSocket peer = new ServerSocket(0);
        app.hostName = "localhost";
        app.portName = "" + peer.getLocalPort();
        app.client = new SocketClient(app, "", "");
        app.writerThread = new MessageSender(app, "mai", "x");
        Socket s = peer.accept();
        InputStream in = s.getInputStream();
        // Eighteen bytes is exactly the length of the expected frame, so the loop stops at its
        // closing ampersand and never blocks waiting for more.
        byte[] sent = new byte[18];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = (byte) in.read();
        }
        assertEquals("}LO|mai|x|0|1.0.9&", new String(sent, "UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 image of type 1 (TYPE_INT_RGB) written as PNG makes a small, valid image block.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", out);
        byte[] png = out.toByteArray();
        out.reset();
        out.write("}NOTICE|Chào bạn&".getBytes("UTF-8"));
        // The image block sits between two 0xC0 0x80 pairs, and three bytes come before the PNG.
        // The last of those, 7, is the slot the asserts read back from girlhairImage[7] and
        // record[2].
        out.write(new byte[] {(byte) 0xC0, (byte) 0x80, '0', '0', 7});
        out.write(png);
        out.write(new byte[] {(byte) 0xC0, (byte) 0x80});
        // The C frame after the image does not appear in the queue ahead of MEMORY, as the two
        // asserts on indexes 0 and 1 show.
        out.write("}C&}MEMORY|x&".getBytes("UTF-8"));
        OutputStream os = s.getOutputStream();
        os.write(out.toByteArray());
        os.flush();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app._queue.size() == 2;
            }
        });
        assertEquals("NOTICE|Chào bạn", app._queue.elementAt(0));
        assertEquals("MEMORY|x", app._queue.elementAt(1));
        assertNotNull(app.girlhairImage[7]);
        RecordEnumeration records = app.imageStore.getEnumeration();
        byte[] record = app.imageStore.loadRecord(records.nextRecordId());
        // The record holds the three bytes before the image followed by the whole PNG, so its
        // length is 3 plus the PNG size.
        assertEquals(3 + png.length, record.length);
        assertEquals(7, record[2]);
        s.close();
        peer.close();
    }

    @Test
    public void readsTheServerListLineByLineAndDropsAnUnendedLastLine() throws Exception {
        final ServerSocket http = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + http.getLocalPort());
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = http.accept();
                    // The request is read and dropped. The last line h3|33 has no closing newline,
                    // so only h1 and h2 are expected to be kept.
                    s.getInputStream().read(new byte[1000]);
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nh1|11\nh2|22\nh3|33".getBytes());
                    s.close();
                } catch (Exception e) {
                }
            }
        }).start();
        Choibai.openHttpConnection(app);
        // Of the three lines sent, only the two ending in a newline count: sumSlave is 2, and
        // index 1 holds h2 with port 22.
        assertEquals(2, app.sumSlave);
        assertEquals("h2", app.host[1]);
        assertEquals("22", app.port[1]);
        http.close();
    }
}
