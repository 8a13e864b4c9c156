/*
 * Walks the avatar shop with keys against the harness server, then feeds reader frames straight
 * into the queue. The methods run in name order, so the second test starts from where the first
 * left the app and overwrites its money. The first test buys a hair item and is refused a dearer
 * one. It then opens the box, wears the hair from it, deletes it and leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Account;

/** The avatar shop behind its city door: prices, a purchase, one refused, the box, back to the city. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static Choibai app;

    @BeforeClass
    public static void logIn() throws Exception {
        app = Harness.city("adgjm");
        app.yourPosX = 635;
        // From x position 635, holding key -1 for 1500 ms leads into AvatarShopCanvas. If it does
        // not, the wait for that screen fails.
        Harness.hold(-1, 1500);
        Harness.waitForScreen(AvatarShopCanvas.class);
    }

    static void until(Harness.Condition c) throws Exception {
        Harness.waitFor(c);
    }

    /**
     * Reads a boolean field of whichever screen is current, so it is meaningful only while the
     * shop is shown.
     */
    static boolean shop(String field) throws Exception {
        return (Boolean) Harness.field(Harness.current(), field);
    }

    @Test
    public void buysIsRefusedOpensTheBoxWearsDeletesAndLeaves() throws Exception {
        // The money checks below rest on these prices: the starting 50000 less hair 1 at 7000
        // leaves 43000.
        assertEquals(7000, app.hairPrice[1]);
        assertEquals(63000, app.clothesPrice[3]);
        Account account = Harness.server().accounts.get("adgjm");
        Harness.key(-4);
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() {
                return app.money == 43000 && app.yourHair == 1;
            }
        });
        assertEquals(1, account.hair);
        Harness.key(-4);
        Harness.key(-4);
        Harness.key(-5);
        assertEquals("Bạn không có đủ tiền", app.notice);
        // The refusal is shown on the app alone; the server's money is still the 43000 left after
        // the first purchase.
        assertEquals(43000, account.money);
        Harness.key(-5);
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() throws Exception {
                return shop("boxMode") && app.sumHairbox == 1 && app.hairbox[0] == 1;
            }
        });
        // Clearing the worn hair on the server means hair goes back to 1 only if wearing it from
        // the box reaches the server again.
        account.hair = 0;
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() {
                // The log marks frames sent to the app with ->. Splitting on this BUY frame gives
                // three pieces once it has been sent twice, after the purchase and after the wear,
                // with the money still 43000.
                return Harness.log.toString().split("-> adgjm BUY\\|43000\\|0\\|1").length == 3;
            }
        });
        assertEquals(1, account.hair);
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-5);
        until(new Harness.Condition() {
            public boolean holds() throws Exception {
                return shop("boxMode");
            }
        });
        Harness.key(-6);
        until(new Harness.Condition() {
            public boolean holds() throws Exception {
                // The delete empties the box in the app while the shop stays in box mode, and the
                // server's hair box empties too.
                return app.sumHairbox == 0 && shop("boxMode");
            }
        });
        assertTrue(account.hairBox.isEmpty());
        Harness.key(-7);
        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        Harness.waitForScreen(GameScreen2.class);
    }

    /** The reader's BUY, BOXH and BOXC, as the shop rests on them (run after the shop's job). */
    @Test
    public void readerSetsPricesWhatIsWornAndTheBox() throws Exception {
        // These frames go straight into the queue with no socket. BUY sets money from its second
        // field and the hat from its fourth. For BOXH and BOXC each field is one item, so BOXH|3|1
        // gives a count of 2 with hairbox[1] equal to 1.
        app._queue.addElement("BUY|1234|2|5");
        app._queue.addElement("BOXH|3|1");
        app._queue.addElement("BOXC|2");
        // Only the last frame's count is waited on, so the test relies on the queue being read in
        // order.
        until(new Harness.Condition() {
            public boolean holds() {
                return app.sumClothesbox == 1;
            }
        });
        assertEquals(1234, app.money);
        assertEquals(5, app.yourHat);
        assertEquals(2, app.sumHairbox);
        assertEquals(1, app.hairbox[1]);
        assertEquals(2, app.clothesbox[0]);
    }
}
