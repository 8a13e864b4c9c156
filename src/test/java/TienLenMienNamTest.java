/*
 * Plays one round of TableCanvas against a peer. The peer sits first, and the test waits for the
 * deal and the FS line. The app leads, chats through the on-screen keyboard and passes. The peer
 * then plays out and finishes. The test checks the paid money, the app's rank, and the return to
 * GameCanvas with CT|0 sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.Account;

/** A round of Tiến lên miền Nam (TableCanvas) against a socket peer, chat through the on-screen keyboard. */
public class TienLenMienNamTest {

    @Test
    public void aRoundFromTheDealToTheResults() throws Exception {
        final Choibai app = Harness.start();
        Harness.Peer peer = TienLenTest.sit(app, 465, "4");
        Harness.waitForScreen(TableCanvas.class);
        TableCanvas c = (TableCanvas) Harness.current();
        // The dealt SC line is kept, and TienLenTest.hand takes its 13 cards for the peer's
        // closing DB2.
        String dealt = peer.await("SC|");
        TienLenTest.state(c, "handSize", 13);
        if (peer.await("FS|").equals("FS|0")) {
            peer.send("BL|0");
        }
        // lead returns the card it fired, and the peer expects to see it in DB2.
        int card = TienLenTest.lead(c, "hand", "state");
        peer.await("DB2|1|-1|-1|" + card);
        // the keyboard icon, keys 2 (a) and 3 (d), OK; fire sends the line
        Harness.display().pointerPressed(10, 25);
        Harness.display().pointerPressed(90, 200);
        Harness.display().pointerPressed(150, 200);
        Harness.display().pointerPressed(150, 260);
        Thread.sleep(600);
        Harness.key(-5);
        peer.await("CHAT|ad|1");
        peer.send("DB2|0|1|-1|40");
        TienLenTest.state(c, "state", 6);
        Harness.key(-7);
        peer.await("BL|1");
        peer.send("DB2|0|-1|-1|" + TienLenTest.hand(dealt));
        peer.send("FN3|0|2|0");
        peer.await("FN|");
        // Accounts start at 50000, so the wait needs a loss on the server that the app shows too.
        final Account a = Harness.server().accounts.get("adgjm");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return a.money < 50000 && app.money == a.money;
            }
        });
        TienLenTest.state(c, "state", 14);
        // The app sits in seat 1.
        assertEquals(1, ((int[]) Harness.field(c, "seatRanks"))[1]);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        assertTrue(Harness.log.indexOf("<- adgjm CT|0") >= 0);
    }
}
