/*
 * Fetches a server list over HTTP inside the constructor and fills game.host and game.port, using
 * game.sumSlave as the count. It then sets game.loadInfoSlave. The constructor blocks until the
 * whole response is read. Any failure is passed on unchecked.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.io.StreamConnection;

import javax.microedition.io.Connector;

public class SlaveListLoader{
	private String serverUrl = "http://server.cardgame.example/infoslave.php";
	private int slaveCount = 0;
	private Choibai game;
	public SlaveListLoader(Choibai game){
		this.game = game;
		this.game.sumSlave = 0;
		loadSlaveList();
	}
	/**
	 * Builds a loader that does not fetch or fill anything.
	 */
	public SlaveListLoader(){
	}
	private void loadSlaveList(){
		StreamConnection connection = null;
		InputStream inputStream = null;
		try{
			connection = (StreamConnection) Connector.open(serverUrl);
			inputStream = connection.openInputStream();
			int c;
			StringBuffer sb = new StringBuffer();
			// each line is "host|port"
			while(((c = inputStream.read()) != -1)){
				// Byte 10 (line feed) ends an entry, so a final line without one is never stored.
				// Each byte becomes one char, without decoding.
				if(c != 10)
					sb.append((char)c);
				else {				
					slaveCount++;
					String desc = sb.toString();
					// A line like "h|80" gives host "h" and port "80". A line with no "|" makes
					// substring throw, and the catch passes that on.
					this.game.host[this.game.sumSlave] = desc.substring(0,desc.indexOf("|"));
					this.game.port[this.game.sumSlave] =  desc.substring(desc.indexOf("|")+1);
					// game.host and game.port need a free slot for each line, or the array store
					// throws.
					this.game.sumSlave++;
					sb.delete(0, sb.length());
				}
			}
			game.loadInfoSlave = true;
			game.loadInfoSlave = true;
			if(inputStream != null)
				inputStream.close();
			if(connection != null)
				connection.close();
		}catch(Throwable e){
			// Passes the caught Throwable on unchanged, so the constructor's caller sees any
			// network or parse failure.
			throw rethrow(e);
		}		
	}

	// passes any exception on to the caller unchanged
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
