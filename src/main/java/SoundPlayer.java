/*
 * Plays one MIDI resource at a time through a single Player field. playMidi stops and closes any
 * current player before building a new one from a classpath resource and starting it with the
 * given loop count; stopMidi halts the current player without closing it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer extends Thread
{
    /**
     * s is a resource path and i is passed to setLoopCount, where -1 repeats without end.
     */
    public final void playMidi(String s, int i)
    {
        if(player != null)
        {
            try
            {
                player.stop();
                player.close();
            }
            catch(MediaException mediaexception)
            {
                mediaexception.printStackTrace();
            }
            player = null;
        }
        // The stream comes from the class's own resources, relative to this class.
        InputStream inputstream = getClass().getResourceAsStream(s);
        try
        {
            player = Manager.createPlayer(inputstream, "audio/midi");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(MediaException mediaexception1)
        {
            mediaexception1.printStackTrace();
        }
        // If creation failed, nothing plays and the call returns quietly.
        if(player == null)
        {
            return;
        }
        try
        {
            player.stop();
            player.setLoopCount(i);
            player.start();
            return;
        }
        catch(MediaException mediaexception2)
        {
            mediaexception2.printStackTrace();
        }
    }

    /**
     * Stops without closing, so the next playMidi still closes and replaces this player.
     */
    public final void stopMidi()
    {
        try
        {
            player.stop();
            return;
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    private Player player;
}
