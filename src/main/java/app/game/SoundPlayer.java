/*
 * Plays one bundled MIDI resource at a time through a single Player, replacing any player that is
 * already open.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer extends Thread{

	private Player player;
	
	public final void playMidi(String resourcePath, int loopCount) {
		 
			// The previous player is stopped and closed first so only one tune sounds.
			if (this.player != null) {
				try {
					this.player.stop();
					this.player.close();
				} catch (MediaException e) {
					e.printStackTrace();
				} 
				this.player = null;
			}
			InputStream stream = getClass().getResourceAsStream(resourcePath);
			try {
				this.player = Manager.createPlayer(stream, "audio/midi");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			// If the resource could not be made into a player, nothing plays and player stays
			// null.
			if (this.player == null) {
				return;
			}
			try {
				this.player.stop();
				// Per MMAPI, -1 loops without end and a positive value plays that many times.
				this.player.setLoopCount(loopCount);
				this.player.start();
			} catch (MediaException e1) {
				e1.printStackTrace();
			} 
			 
	}

	/**
	 * Needs a player from an earlier playMidi call; player is not closed, so playMidi can replace
	 * it later.
	 */
	public final void stopMidi(){
		try {
			this.player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		} 
	}
	
}
