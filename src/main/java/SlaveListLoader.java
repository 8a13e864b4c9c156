/*
 * Fetches a server list over HTTP as soon as it is constructed, blocking the caller until the
 * response ends. Each newline-terminated line of the form "host|port" is split at its first "|"
 * into client.host and client.port at index client.sumSlave, which then counts the stored entries;
 * client.loadInfoSlave is set when reading finishes.
 */
import java.io.InputStream;

import javax.microedition.io.StreamConnection;

import javax.microedition.io.Connector;

public class SlaveListLoader {
    private String url;
    private Choibai client;
    private int slaveCount;

    public SlaveListLoader(Choibai client) {
        this.url = "http://server.example/infoslave.php";
        this.slaveCount = 0;
        this.client = client;
        client.sumSlave = 0;
        this.loadSlaveList();
    }

    private void loadSlaveList() {
        try {
            StringBuffer buffer = new StringBuffer();
            StreamConnection connection = (StreamConnection)Connector.open(this.url);
            InputStream stream = connection.openInputStream();
            
            // Each line of the response is "host|port"
            int read;
            // Bytes are read one at a time and cast to char, so multi-byte characters are not
            // decoded, and text after the last newline is never stored.
            while((read = stream.read()) != -1) {
                if (read == 10) {
                    // slaveCount counts every line, including those skipped for lacking a
                    // separator or for arrays already full.
                    ++this.slaveCount;
                    String line = buffer.toString();
                    int separator = line.indexOf("|");
                    if (separator >= 0
                            && this.client.sumSlave < this.client.host.length
                            && this.client.sumSlave < this.client.port.length) {
                        this.client.host[this.client.sumSlave] = line.substring(0, separator);
                        this.client.port[this.client.sumSlave] = line.substring(separator + 1);
                        this.client.sumSlave++;
                    }
                    buffer.delete(0, buffer.length());
                } else {
                    buffer.append((char)read);
                }
            }
            
            this.client.loadInfoSlave = true;
            this.client.loadInfoSlave = true;
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable thrown) {
            // A failure while reading leaves loadInfoSlave unchanged and reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a loader that fetches nothing and leaves url and client null.
     */
    public SlaveListLoader() {}

    // Rethrows any exception, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
