import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import server.Account;

/**
 * A round of Phỏm (CardTableCanvas) against a socket peer, from the deal to the results and
 * back: a refused eat, chat, draws and discards by keys, then the turn timer's automatic draw, meld
 * and discard, the results (FN, CM, FCM) and CT.
 */
public class PhomTest {

    /**
     * Read as Number, because some fields are bytes (cardCount) and others ints.
     */
    static int num(Object c, String field) throws Exception {
        return ((Number) Harness.field(c, field)).intValue();
    }

    static int state(Object c) throws Exception {
        return num(c, "state");
    }

    static void await(final Object c, final int state) throws Exception {
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return state(c) == state;
            }
        });
    }

    /** The n-th frame the peer received that starts with prefix (1 the first). */
    static String nth(final Harness.Peer p, final String prefix, final int n) throws Exception {
        final String[] found = new String[1];
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                int k = 0;
                // Each poll counts matches again from the first frame received.
                for (int i = 0; i < p.got.size() && found[0] == null; i++) {
                    if (((String) p.got.elementAt(i)).startsWith(prefix) && ++k == n) {
                        found[0] = (String) p.got.elementAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The peer (seat 0, first with ten cards) discards the card it drew last. */
    static void peerTurn(Harness.Peer peer, int n) throws Exception {
        // On its first turn the peer already holds ten cards, so only later turns draw (NB|)
        // first.
        if (n > 1) {
            peer.send("NB|");
        }
        // Strips "BC|" from the drawn-card frame to get the card the peer discards.
        peer.send("DB|0|" + nth(peer, "BC|", n).substring(3));
    }

    @Test
    public void aRoundFromTheDealToTheResults() throws Exception {
        final Choibai app = Harness.start();
        Harness.Peer peer = TienLenTest.sit(app, 95, "0");
        Harness.waitForScreen(CardTableCanvas.class);
        final CardTableCanvas c = (CardTableCanvas) Harness.current();
        nth(peer, "SC|", 1);
        assertEquals("FS|0", nth(peer, "FS|", 1));
        peerTurn(peer, 1);
        await(c, 8);
        // The app holds nine cards, since the peer moves first with ten.
        assertEquals(9, num(c, "cardCount"));
        // fire with no card raised cannot eat the peer's discard
        Harness.key(-5);
        assertEquals("Bạn phải nâng ít nhất 2 quân bài để ăn", app.notice);
        Harness.key(-5);
        Harness.type("dad");
        Harness.key(-5);
        // The chat reaches the peer tagged with the app's seat, 1.
        peer.await("CHAT|dad|1");
        Harness.key(-7);
        await(c, 6);
        // raises a card outside the melds and discards it
        int[] groups = (int[]) Harness.field(c, "cardGroup");
        int i = 0;
        // Takes the first card in no meld (group below 0). The hand is assumed to hold one.
        while (groups[i] >= 0) {
            i++;
        }
        int card = ((int[]) Harness.field(c, "cardValues"))[i];
        // The right key moves the selection one card along, wrapping after the tenth.
        for (int k = num(c, "selectedCard"); k != i; k = (k + 1) % 10) {
            Harness.key(-4);
        }
        Harness.key(-1);
        Harness.key(-5);
        nth(peer, "DB|1|" + card, 1);
        // the next three turns are left to the timer: draw at 50 ticks, meld at 55, discard at 60
        for (int n = 2; n <= 4; n++) {
            peerTurn(peer, n);
            await(c, 8);
            // Ticks start from the counter's current value, so the draw falls exactly on tick 50.
            for (int t = num(c, "blinkCounter"); t < 50; t++) {
                c.onTimerTick();
            }
            Harness.waitFor(new Harness.Condition() {
                public boolean holds() throws Exception {
                    // After the draw the state is 6, or 11 when the hand offers the Ù.
                    return state(c) == 6 || state(c) == 11;
                }
            });
            for (int t = 50; t < 60; t++) {
                c.onTimerTick();
            }
            nth(peer, "DB|1|", n);
        }
        // the app's fourth discard ends the round: it sends FN, the server ranks, pays and tells
        String fn = nth(peer, "FN|", 1);
        assertTrue(fn.indexOf("FN|0|") >= 0 && fn.indexOf("FN|1|") >= 0);
        assertTrue(Harness.log.indexOf("<- adgjm HP|1|") >= 0);
        assertTrue(Harness.log.indexOf("<- adgjm SCO|") >= 0);
        peer.await("FCM|");
        await(c, 14);
        final Account a = Harness.server().accounts.get("adgjm");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.money == a.money;
            }
        });
        // Both accounts started at 50000, so the results only move money between them.
        assertEquals(100000, a.money + Harness.server().accounts.get("binhb").money);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        assertTrue(Harness.log.indexOf("<- adgjm CT|") >= 0);
        // the next round: the peer leaves the table (RRO) at once, which ends the round for the app
        Harness.key(-5);
        // The second RE|0|1 is the one sent for the new round.
        nth(peer, "RE|0|1", 2);
        peer.send("RE|1");
        nth(peer, "SC|", 2);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // Each round gets a new canvas instance.
                return Harness.current() instanceof CardTableCanvas && Harness.current() != c;
            }
        });
        peer.send("RRO|");
        assertTrue(nth(peer, "ISPLAY|", 2).startsWith("ISPLAY|0|"));
        await(Harness.current(), 14);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
    }
}
