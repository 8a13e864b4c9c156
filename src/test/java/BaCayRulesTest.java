import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules GameRoomCanvas holds: who is paid what once every card is open, from the results (RS3)
 * the server sends. Logged in, the app opens the canvas with newThreeCard (the city stopped), and
 * the table's messages are fed to its reader; this player (seat 0) is not the master, and opens the
 * cards with fire.
 */
public class BaCayRulesTest {

    static Choibai app;
    static Object canvas;

    @BeforeClass
    public static void open() throws Exception {
        Harness.server().addAccount("adgjm", "adgjm", 0);
        app = Harness.start();
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        // Stops the city before the card canvas opens.
        java.lang.reflect.Field finished = GameScreen2.class.getDeclaredField("finished");
        finished.setAccessible(true);
        finished.set(Harness.current(), true);
        app.IDgame = 1;
        app.newThreeCard();
        Harness.waitForScreen(GameRoomCanvas.class);
        canvas = Harness.current();
    }

    /**
     * Deals the hands, opens them with three fires, and returns the seats' money once one more open
     * has come; back to the table after.
     */
    static int[] round(String... messages) throws Exception {
        for (String m : messages) {
            app._queue.addElement(m);
        }
        state(3);
        Harness.key(-5);
        Harness.key(-5);
        Harness.key(-5);
        state(4);
        // an open past the third card settles nothing again
        app._queue.addElement("OP|1");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // Waits until the reader has drained the queue and holds no command half handled.
                return app._queue.isEmpty() && app.checkdata.command.length() == 0;
            }
        });
        Thread.sleep(300);
        // Copied so the next round can't change the values being checked.
        int[] money = ((int[]) Harness.field(canvas, "seatMoney")).clone();
        Harness.key(-5);
        state(0);
        return money;
    }

    static void state(final int s) throws Exception {
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Harness.field(canvas, "roomState")) == s;
            }
        });
    }

    /** Winner takes all: the winner gets the stake from each other seat less 5%, doubled with 10 points. */
    @Test
    public void winnerTakesAll() throws Exception {
        int[] money = round("RO|100|adgjm|bbbbb|ccccc||||||1|2", "MO|1000|1000|1000|0|0|0|0|0", "GM|0|-1",
                "RS3|0|1|3|1|0|10|2|1|4", "S3C|0|1|2|3|1|4|5|6|2|7|8|9");
        // The stake is 100 (RO|100). Seats 0 and 2 pay 200 each (doubled for seat 1's 10 points),
        // so 1000 - 200 = 800. Seat 1 gains 400 less 5% (20), giving 1380.
        assertArrayEquals(new int[] {800, 1380, 800, 0, 0, 0, 0, 0}, money);
        // This player's money is seat 0's.
        assertEquals(800, app.money);
    }

    /**
     * Banker mode: each seat against the banker (seat 1, 10 points). A loser pays the banker twice
     * the stake; a seat that beats it with 10 takes twice the stake less 5%; the banker's net gain
     * is cut by 5%.
     */
    @Test
    public void eachSeatAgainstTheBanker() throws Exception {
        int[] money = round("RO|100|adgjm|bbbbb|ccccc|ddddd|||||1|2", "MO|1000|1000|1000|1000|0|0|0|0", "GM|1|1",
                "RS3|0|1|4|1|0|10|2|0|10|3|1|7", "S3C|0|1|2|3|1|4|5|6|2|7|8|9|3|10|11|12");
        // Seats 0 and 3 lose 2 x 100 to give 800. Seat 2 takes 200 less 10 to give 1190. The
        // banker nets 400 - 200 = 200 less 10, also 1190.
        assertArrayEquals(new int[] {800, 1190, 1190, 800, 0, 0, 0, 0}, money);
        assertEquals(800, app.money);
    }
}
