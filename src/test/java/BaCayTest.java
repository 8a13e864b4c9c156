import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A round of Ba cây in banker mode, from the city's door to leaving the table, with a socket peer. */
public class BaCayTest {

    @Test
    public void roundInBankerModeFromTheLobby() throws Exception {
        Choibai app = Harness.city("adgjm");
        // 900 is Ba cây's door.
        Harness.door(900);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
        Harness.key(-5);
        Harness.waitForScreen(GameRoomCanvas.class);
        final Object room = Harness.current();
        Harness.Peer peer = new Harness.Peer("binhb");
        peer.send("GA|1");
        peer.send("SE|0");
        peer.send("RO|0");
        peer.await("RE|");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The peer sits at seat 1, and this player is master at seat 0.
                return app.listUser[1].equals("binhb") && app.master == 0 && app.yourID == 0;
            }
        });
        Harness.type("dad");
        Harness.key(-5);
        // The chat goes out marked with the sender's seat, 0.
        peer.await("CHAT|dad|0");
        // invite the peer as a friend, then set banker mode (Menu, Cài đặt, Đặt kiểu chơi, Chơi chương)
        int[] keys = {-6, -2, -2, -2, -5, -5};
        for (int k : keys) {
            Harness.key(k);
        }
        peer.await("RMF|adgjm");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.notice.equals("Đã gửi yêu cầu kết bạn");
            }
        });
        keys = new int[] {-5, -6, -1, -5, -2, -2, -5, -2, -5};
        for (int k : keys) {
            Harness.key(k);
        }
        // Banker mode is now set on the table.
        peer.await("GM|1|-1");
        // the mailbox (Menu, Hộp thư & Bạn bè), opened twice, by keys and by a tap on its row of
        // the master's six, asks for the list and removes no friend
        Harness.server().accounts.get("adgjm").friends.add("binhb");
        for (int n = 0; n < 2; n++) {
            Harness.key(-6);
            if (n == 0) {
                Harness.key(-2);
                Harness.key(-2);
                Harness.key(-5);
            } else {
                // y = 320 - 20 - 120 + 40 + 10 = 230. That is the middle of the third 20-pixel row
                // of six above the 20-pixel soft-key bar.
                Harness.display().pointerPressed(50, 320 - 20 - 6 * 20 + 2 * 20 + 10);
                Harness.display().pointerReleased(50, 320 - 20 - 6 * 20 + 2 * 20 + 10);
            }
            Harness.waitFor(new Harness.Condition() {
                public boolean holds() throws Exception {
                    return (Boolean) Harness.field(room, "showMessages") && app.sumFriends == 1;
                }
            });
            Harness.key(-7);
        }
        assertTrue(Harness.server().accounts.get("adgjm").friends.contains("binhb"));
        // the master cannot start before the others are ready
        Harness.key(-5);
        assertEquals("Người chơi chưa sẵn sàng", app.notice);
        Harness.key(-5);
        peer.send("RE|1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "readyFlags"))[1] == 1;
            }
        });
        // The master starts, and the server deals (S3C).
        Harness.key(-5);
        peer.await("S3C|");
        // an idle master gets one card a seat opened by the server (OP); fire opens the other two
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Harness.field(room, "turnCount"))[1] == 1 && (Integer) Harness.field(room, "roomState") == 3;
            }
        });
        // Two fires open the remaining two cards and end the round (state 4).
        Harness.key(-5);
        Harness.key(-5);
        assertEquals(4, Harness.field(room, "roomState"));
        String banker = peer.await("GM|1|");
        assertEquals(banker, "GM|1|" + app.keyRoom);
        // The client's money must match the server's after the settlement.
        assertEquals(Harness.server().accounts.get("adgjm").money, app.money);
        // FN ended the round: the peer's ready counts again
        Harness.key(-5);
        // Cleared because await matches any frame kept so far, and an older RE frame would pass at
        // once.
        peer.got.clear();
        peer.send("RE|1");
        peer.await("RE|0|1");
        // kick the peer, then leave
        keys = new int[] {-6, -1, -1, -5, -5};
        for (int k : keys) {
            Harness.key(k);
        }
        peer.await("KICK|");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.listUser[1].length() == 0 && (Integer) Harness.field(room, "roomState") == 0;
            }
        });
        Harness.key(-6);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen.class);
    }
}
