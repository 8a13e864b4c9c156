import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The room list behind a city door: each room's load, back to the city (RGA), into a room (SE). */
public class RoomListTest {

    @Test
    public void showsTheLoadsGoesBackToTheCityAndEntersARoom() throws Exception {
        Harness.Peer peer = new Harness.Peer("binhb");
        peer.send("GA|0");
        // The peer enters room index 2, so that room shows a load of 1.
        peer.send("SE|2");
        peer.await("SE|");
        Choibai app = Harness.city("adgjm");
        Harness.door(95);
        assertEquals("[0, 0, 1, 0, 0, 0]", Arrays.toString((int[]) Harness.field(Harness.current(), "roomLoads")));
        Harness.key(-7);
        Harness.waitForScreen(GameScreen2.class);
        Harness.door(95);
        // Two down keys move from room 0 to room 2, the room checked below.
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
        assertEquals(2, app.server);
    }
}
