import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A table's waiting room with a second player (a socket peer), up to the round's start and back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {

    /**
     * These fields are shared across the methods, which run in name order. The second test starts
     * in the waiting room where the first one ends.
     */
    static Choibai app;
    static Harness.Peer peer;

    /** The app sits first at table 1 of Phỏm's room 1 and is its master; the peer sits next. */
    @BeforeClass
    public static void sit() throws Exception {
        app = Harness.city("adgjm");
        Harness.door(95);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        peer = new Harness.Peer("binhb");
        // Game 0, room 0, then a table. The peer waits for RE| so that it is seated before the
        // app's seat is checked.
        peer.send("GA|0");
        peer.send("SE|0");
        peer.send("RO|0");
        peer.await("RE|");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The peer must be in seat 1 with its 50000, and the app's own sex value must have
                // arrived.
                return app.listUser[1].equals("binhb") && app.checkdata.extraValues[1] == 50000 && app.sex[0] == 1;
            }
        });
    }

    @Test
    public void roundStartsFromTheWaitingRoom() throws Exception {
        // The app sat first, so it is seat 0 and the master.
        assertEquals(0, app.master);
        assertEquals(0, app.yourID);
        Harness.type("dad");
        Harness.key(-5);
        peer.await("CHAT|dad|0");
        // an empty chat line is not passed on; a slash without a room number is dropped
        peer.send("CHAT|");
        peer.send("CHAT|/x");
        peer.send("CHAT|ok");
        peer.await("CHAT|ok|1");
        // "CHAT||1" would mean the empty line had been relayed.
        assertFalse(peer.got.contains("CHAT||1"));
        // menu, its last item (setup), the bet
        Harness.key(-6);
        Harness.key(-1);
        Harness.key(-5);
        Harness.key(-5);
        Harness.type("300");
        Harness.key(-5);
        peer.await("MS|300");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.moneySetup == 300;
            }
        });
        // the master cannot start before the others are ready
        Harness.key(-5);
        assertEquals("Người chơi chưa sẵn sàng", app.notice);
        Harness.key(-5);
        // menu, Kick, the peer: kicked, it is sent to the lobby; it sits again
        Harness.key(-6);
        Harness.key(-1);
        Harness.key(-1);
        Harness.key(-5);
        Harness.key(-5);
        peer.await("KICK|");
        // After the kick the peer asks for the table again, and RO lists the bet and both seats.
        peer.send("RO|0");
        peer.await("RO|300|adgjm|binhb");
        // the master leaves: the seat left takes it; the app comes back as a player
        Harness.key(-7);
        Harness.waitForScreen(GameScreen.class);
        peer.await("MA|");
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The peer in seat 1 is now master; the app, back at the table, is seat 0.
                return app.master == 1 && app.yourID == 0;
            }
        });
        Harness.key(-5);
        // The app's fire marks it ready.
        peer.await("RE|1|0");
        peer.send("RE|1");
        Harness.waitForScreen(CardTableCanvas.class);
        // the round ends (a player's FN): from the results, fire sends CT and opens the waiting room
        peer.send("FN|");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                // State 14 is the results screen reached after FN.
                return Harness.field(Harness.current(), "state").equals(14);
            }
        });
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.listUser[1].equals("binhb") && app.master == 1;
            }
        });
    }

    /** After the round: a player's fire toggles ready; RE's -1 leaves a seat as it was; RO and MA set the master. */
    @Test
    public void waitingRoomReadsReadyAndMaster() throws Exception {
        Harness.waitForScreen(GameCanvas.class);
        final Object room = Harness.current();
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "readyStates"))[0] == 1;
            }
        });
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "readyStates"))[0] == 0;
            }
        });
        // RE carries one value per seat: seat 0 stays as it was (1), and seat 1 turns ready.
        app._queue.addElement("RE|1|1|-1|-1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "readyStates"))[1] == 1;
            }
        });
        app._queue.addElement("RE|-1|0|-1|-1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "readyStates"))[1] == 0;
            }
        });
        assertEquals(1, ((int[]) Harness.field(room, "readyStates"))[0]);
        // An empty name clears seat 1; the master is read from this line as seat 0.
        app._queue.addElement("RO|300|adgjm|x|||0|1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.master == 0 && app.listUser[1].length() == 0;
            }
        });
        // Seat 3 is empty. MA must move the master back to seat 0, so a master unchanged by the
        // line would fail.
        app.master = 3;
        app._queue.addElement("MA|");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.master == 0;
            }
        });
    }
}
