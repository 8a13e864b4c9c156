/*
 * Drives a client logged in as adgjm through the city screen, with test peers and queued protocol
 * lines standing in for other players. The first test has a peer join, move and chat, then runs a
 * kiss, a friend request accepted with a key press, and the rich ranking, and finally drops the
 * peer's socket. The second test feeds ZO, MV and LZ lines straight into the app's reader queue
 * and checks the user arrays. Both tests share one client, so the second counts users relative to
 * what is already there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The city after login: others come, walk, talk and leave, a kiss, a friend request, a ranking. */
public class CityTest {

    /**
     * Logged in once for the whole class, so state such as users in the city and friends carries
     * from one test to the next.
     */
    static Choibai app;

    @BeforeClass
    public static void logIn() throws Exception {
        app = Harness.city("adgjm");
    }

    static void until(Harness.Condition c) throws Exception {
        Harness.waitFor(c);
    }

    @Test
    public void othersComeWalkTalkAndLeaveAKissAFriendAndARanking() throws Exception {
        Harness.Peer peer = new Harness.Peer("binhb");
        // The peer learns of adgjm from this ZO line; the city must in turn list binhb as its only
        // user.
        peer.await("ZO|1|0|0|0|240|252|1|adgjm|50000");
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumUser == 1 && app.nameUser[0].equals("binhb");
            }
        });
        Harness.hold(-4, 200);
        // Holding the key moves our avatar, and the peer must receive the new X that the app
        // reports.
        peer.await("MV|" + app.yourPosX + "|252|3|adgjm");
        peer.send("MV|" + (app.yourPosX + 20) + "|260|2");
        peer.send("COM|xin chao");
        until(new Harness.Condition() {
            public boolean holds() {
                return app.newPosX[0] == app.yourPosX + 20 && app.chatReceive[0].equals("xin chao");
            }
        });
        Harness.key(-5);
        Harness.key(-5);
        // The two presses must produce a KISS from adgjm to binhb.
        peer.await("KISS|adgjm|binhb");
        // An incoming MF must raise the friend request panel on the current screen.
        peer.send("MF|adgjm");
        until(new Harness.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Harness.field(Harness.current(), "showFriendRequests");
            }
        });
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumFriends == 1 && app.listFriends[0].equals("binhb");
            }
        });
        // Accepting is stored on the server for both sides, not just in the client's list.
        assertTrue(Harness.server().accounts.get("binhb").friends.contains("adgjm"));
        Harness.key(-7);
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Harness.field(Harness.current(), "showRankRich");
            }
        });
        // The 50000 ranked first is the figure that ended the ZO line the peer awaited.
        assertEquals(2, app.sumTP);
        assertEquals(50000, app.isplayFriend[0]);
        // Closing the peer's socket must make the city drop binhb.
        peer.socket.close();
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumUser == 0;
            }
        });
    }

    /** The reader's ZO, MV and LZ, as the city's list of users rests on them, and a user drawn kissed. */
    @Test
    public void readerAddsMovesAndRemovesCityUsers() throws Exception {
        // Counts are taken relative to this value because earlier tests may have left users in the
        // city.
        final int before = app.sumUser;
        app._queue.addElement("ZO|0|9|9|0|100|250|2|ghost|20000");
        // Too few fields: never added, so only ghost and second raise the count by two.
        app._queue.addElement("ZO|0|0|0|0|100|250|2|short");
        app._queue.addElement("MV|120|260|3|ghost");
        // A move for a name not in the city is ignored.
        app._queue.addElement("MV|1|1|1|nobody");
        app._queue.addElement("ZO|1|0|0|0|50|240|1|second|0");
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumUser == before + 2;
            }
        });
        int ghost = before;
        assertEquals("ghost", app.nameUser[ghost]);
        // a hair or clothes past the images received is the last one
        assertEquals(app.sumboyhair - 1, app.hairUser[ghost]);
        assertEquals(app.sumboyclothes - 1, app.clothesUser[ghost]);
        assertEquals(1, app.userMoney[ghost]);
        assertEquals(120, app.newPosX[ghost]);
        assertEquals(260, app.newPosY[ghost]);
        assertEquals("second", app.nameUser[ghost + 1]);
        // the kiss effect's "+1 Exp" over a five-letter name (the shortest a player has)
        Method draw = GameScreen2.class.getDeclaredMethod("drawPlayer", Graphics.class, int.class, int.class, int.class);
        draw.setAccessible(true);
        // A nonzero kiss counter sends drawPlayer down its kiss branch; the call must finish
        // without throwing.
        app.userkiss[ghost] = 5;
        draw.invoke(Harness.current(), Image.createImage(240, 320).getGraphics(), ghost, 100, 250);
        app._queue.addElement("LZ|ghost");
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumUser == before + 1;
            }
        });
        // Removing ghost shifts second down into its slot, together with its position and money.
        assertEquals("second", app.nameUser[before]);
        assertEquals(50, app.newPosX[before]);
        assertEquals(0, app.userMoney[before]);
        app._queue.addElement("LZ|second");
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumUser == before;
            }
        });
    }
}
