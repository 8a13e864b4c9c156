import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.Account;

/** A round of Tiến lên (CardGameCanvas) against a socket peer, from the deal to the results and back. */
public class TienLenTest {

    static void state(final Object canvas, final String field, final int value) throws Exception {
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Harness.field(canvas, field)).intValue() == value;
            }
        });
    }

    /** The peer sits first (seat 0); the app takes seat 1 of table 1 in room 1 of the game behind the door. */
    static Harness.Peer sit(final Choibai app, int door, String game) throws Exception {
        // The peer asks for the game, the room and a table before the app opens the door, so the
        // peer takes seat 0.
        Harness.server().addAccount("adgjm", "adgjm", 1);
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        Harness.Peer peer = new Harness.Peer("binhb");
        peer.send("GA|" + game);
        peer.send("SE|0");
        peer.send("RO|0");
        peer.await("RE|");
        Harness.door(door);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.yourID == 1 && app.listUser[0].equals("binhb");
            }
        });
        // The app's fire marks seat 1 ready; the peer's RE|1 answers it.
        Harness.key(-5);
        peer.await("RE|0|1");
        peer.send("RE|1");
        return peer;
    }

    /** The app leads the three of spades if it holds it (the first play must), else its first card. */
    static int lead(Object canvas, String hand, String state) throws Exception {
        state(canvas, state, 6);
        int[] cards = (int[]) Harness.field(canvas, hand);
        int i = 0;
        // When no card is 2, i stays 0 and the first card is led.
        for (int k = 0; k < 13; k++) {
            if (cards[k] == 2) {
                i = k;
            }
        }
        int card = cards[i];
        // Move right to the card, raise it with up, then fire.
        for (int k = 0; k < i; k++) {
            Harness.key(-4);
        }
        Harness.key(-1);
        Harness.key(-5);
        return card;
    }

    /** The 13 cards of an SC line. */
    static String hand(String sc) {
        // An SC line is "SC|" then 13 cards; fewer fields throw.
        String[] w = sc.split("\\|");
        String cards = w[1];
        for (int i = 2; i <= 13; i++) {
            cards += "|" + w[i];
        }
        return cards;
    }

    @Test
    public void aRoundFromTheDealToTheResults() throws Exception {
        final Choibai app = Harness.start();
        // Door 760 leads to game 2.
        Harness.Peer peer = sit(app, 760, "2");
        Harness.waitForScreen(CardGameCanvas.class);
        CardGameCanvas c = (CardGameCanvas) Harness.current();
        String dealt = peer.await("SC|");
        state(c, "cardCount", 13);
        if (peer.await("FS|").equals("FS|0")) {
            peer.send("BL|0");
        }
        int card = lead(c, "handCards", "gameState");
        peer.await("DB2|1|-1|-1|" + card);
        Harness.type("dad");
        Harness.key(-5);
        peer.await("CHAT|dad|1");
        // the peer beats it with the two of hearts; the app passes and the table comes back to the peer
        peer.send("DB2|0|1|-1|40");
        state(c, "gameState", 6);
        Harness.key(-7);
        peer.await("BL|1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // Back at the peer, the round is reported as CQ with no chop (-1).
                return Harness.log.indexOf("<- adgjm CQ|1|0|-1") >= 0;
            }
        });
        // the peer plays its hand out: the server ranks the seats and pays
        peer.send("DB2|0|-1|-1|" + hand(dealt));
        peer.send("FN3|0|2|0");
        peer.await("FN|");
        final Account a = Harness.server().accounts.get("adgjm");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return a.money < 50000 && app.money == a.money;
            }
        });
        state(c, "gameState", 14);
        // The app is ranked 1 in seat 1.
        assertEquals(1, ((int[]) Harness.field(c, "seatRanks"))[1]);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        assertTrue(Harness.log.indexOf("<- adgjm CT|0") >= 0);
    }
}
