/*
 * Plays a MIDI effect twice through Choibai.playSound and reads the private player inside
 * SoundPlayer by reflection. With sound set to 1 no player is made; with sound set to 0 a player
 * is made and started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void playsTheMidiEffectOnlyWhenSoundIsOn() throws Exception {
        Choibai app = Harness.start();
        Field field = Choibai.class.getDeclaredField("soundPlayer");
        field.setAccessible(true);
        Object soundPlayer = field.get(app);
        Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        // Here 1 means the sound is off and 0 means it is on, as the two asserts show.
        app.sound = 1;
        app.playSound("/sound/ready.mid", 1);
        assertNull(player.get(soundPlayer));
        app.sound = 0;
        app.playSound("/sound/ready.mid", 1);
        assertEquals(Player.STARTED, ((Player) player.get(soundPlayer)).getState());
    }
}
