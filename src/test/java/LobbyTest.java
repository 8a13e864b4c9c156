import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The lobby of 32 tables, with a socket peer sitting at table 6 of Phỏm's room 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest {

    /**
     * Shared by both tests and never reset. The tests run by name, so the mail test, which ends
     * back at login, runs last.
     */
    static Choibai app;
    static Harness.Peer peer;

    @BeforeClass
    public static void enter() throws Exception {
        peer = new Harness.Peer("binhb");
        // The peer's table has to exist before the app logs in, so the lobby's first load already
        // shows it. RO|5 is table 6 (index 5), MS|300 is its bet, SU|2 gives it two seats.
        for (String m : new String[] {"GA|0", "SE|0", "RO|5", "MS|300", "SU|2"}) {
            peer.send(m);
        }
        // Without this wait, the app could fetch the lobby before the peer's settings reach the
        // server.
        peer.await("NOTICE|");
        app = Harness.city("adgjm");
        Harness.door(95);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
    }

    static int[] slots(String name) throws Exception {
        return (int[]) Harness.field(Harness.current(), name);
    }

    /** Players (SE), seat limit (US), bet (SM) and round (ISPLAY) per table; find, leave, a full table, refresh. */
    @Test
    public void findsJoinsLeavesAndRefreshesTables() throws Exception {
        // Index 5 shows the peer's table as sent in enter(): one player, two seats, bet 300 and no
        // round running. Table 5 next to it is empty.
        assertEquals(1, slots("slotCounts")[5]);
        assertEquals(2, slots("slotScores")[5]);
        assertEquals(300, slots("slotPrices")[5]);
        assertEquals(0, slots("slotFlags")[5]);
        assertEquals(0, slots("slotCounts")[4]);
        // menu, find a table: the peer's; the table's number comes as "CHAT|/5"
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The peer holds seat 0, so the app lands in seat 1 of room 5.
                return app.room == 5 && app.listUser[1].equals("adgjm");
            }
        });
        Harness.key(-7);
        Harness.waitForScreen(GameScreen.class);
        // a second peer fills table 6 (two seats): the app's RO is refused
        Harness.Peer other = new Harness.Peer("chiem");
        other.send("GA|0");
        other.send("SE|0");
        other.send("RO|5");
        // The app's join must come after the second peer has taken the last seat.
        other.await("RO|");
        Harness.key(-2);
        Harness.key(-4);
        Thread.sleep(400); // the lobby takes no table while it scrolls to one
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.notice.equals("Không đủ tiền cược hoặc bàn đã đầy");
            }
        });
        // Dismisses the refusal notice so the menu keys reach the lobby.
        Harness.key(-5);
        // menu, refresh
        Harness.key(-6);
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                // Before the refresh the lobby still shows 1 player at table 6.
                return slots("slotCounts")[5] == 2;
            }
        });
    }

    /** Mail in and out, a friend removed, a top-up by SMS and one by card; a second login of the account sends this one back to login. */
    @Test
    public void mailFriendsTopUpAndKill() throws Exception {
        peer.send("SMS|adgjm|hello");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The SMS| frame names the receiving account, so it counts as one message for the
                // app.
                return app.totalMessage == 1;
            }
        });
        // Added straight to the server's account before the list is opened, so the list fetch
        // returns it.
        Harness.server().accounts.get("adgjm").friends.add("binhb");
        // menu, mail and friends; a mail to the friend; back to the list, the friend removed
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.sumFriends == 1 && app.listFriends[0].equals("binhb");
            }
        });
        Harness.key(-5);
        Harness.type("dad");
        Harness.key(-5);
        // The peer receives the app's mail with the sender's account name in front.
        peer.await("MSG|adgjm|dad");
        Harness.key(-3);
        Harness.key(-6);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.sumFriends == 0;
            }
        });
        // closed; menu, top-up: the SMS one, then a card
        Harness.key(-7);
        Harness.key(-6);
        Harness.key(-1);
        Harness.key(-1);
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // More than one entry means the top-up options have arrived from the server.
                return app.sumSMSinfo > 1;
            }
        });
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return org.microemu.cldc.sms.Connection.sent.size() == 1;
            }
        });
        // The SMS goes to the first master number, with the account and slaveID in its text.
        assertEquals(app.SMSmaster[0] + "|YOCI_IN adgjm " + app.slaveID, org.microemu.cldc.sms.Connection.sent.elementAt(0));
        Harness.key(-2);
        Harness.key(-5);
        // Set before the card number is sent, so the server accepts that card.
        Harness.server().cardsPay = true;
        Harness.type("123456789012");
        Harness.key(-5);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.notice.startsWith("Bạn vừa nạp");
            }
        });
        // A new account starts at 50000, so any credit shows as more.
        assertTrue(app.money > 50000);
        Harness.key(-5);
        // The peer logs in with the app's own account name and password, and the app is sent back
        // to login.
        peer.send("LO|adgjm|adgjm|1|1.0.9");
        Harness.waitForScreen(LoginScreen.class);
        assertEquals("Tài khoản được đăng nhập từ máy khác", app.notice);
    }
}
