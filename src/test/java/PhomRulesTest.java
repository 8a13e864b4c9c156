import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the Phỏm canvas holds, called on its own methods: what makes a meld, which cards may
 * eat the offered card, and the Ù check. Cards are suit * 13 + rank, rank 0 the ace.
 */
public class PhomRulesTest {

    static Choibai app;
    /** Seat 0 of two, its turn timer stopped. */
    static CardTableCanvas c;

    @BeforeClass
    public static void canvas() throws Exception {
        // Seats 0 and 1 are filled and seats 2 and 3 are empty, so the table has two players, with
        // the app in seat 0.
        app = Harness.city("adgjm");
        app.listUser[0] = "adgjm";
        app.listUser[1] = "binhb";
        app.listUser[2] = "";
        app.listUser[3] = "";
        app.yourID = 0;
        c = new CardTableCanvas(app);
        ((Timer) field("blinkTimer").get(c)).cancel();
    }

    /**
     * Fields and methods are private, so they are reached by reflection.
     */
    static Field field(String name) throws Exception {
        Field f = CardTableCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Finds the method by name alone, so the first overload with that name is the one called.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : CardTableCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(c, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The hand in this order, raised where raised[i] is 1, grouped as findMelds groups it. */
    static void hand(int[] raised, int... cards) throws Exception {
        // Only the first cards.length entries are meaningful. The rest stay 0.
        int[] values = new int[20];
        int[] states = new int[20];
        System.arraycopy(cards, 0, values, 0, cards.length);
        System.arraycopy(raised, 0, states, 0, raised.length);
        field("cardValues").set(c, values);
        // States and kinds are cleared before grouping, so no raised or eaten card from an earlier
        // case affects findMelds.
        field("cardStates").set(c, new int[20]);
        field("cardKinds").set(c, new int[20]);
        field("cardCount").setByte(c, (byte) cards.length);
        // findMelds can move the state to 11 (the Ù). Resetting it to 6 keeps one case from
        // carrying into the next.
        field("state").setInt(c, 6);
        call("findMelds");
        // Raised states are set only after grouping.
        field("cardStates").set(c, states);
    }

    static boolean meld(int... cards) throws Exception {
        // The range end is inclusive, so it is the last index.
        return (Boolean) call("isMeld", cards, 0, cards.length - 1);
    }

    /** Whether the raised cards may eat card, the last one seat 1 discarded; kinds 3 eaten, 4 melded with it. */
    static boolean eat(int card, int[] raised, int[] kinds, int... cards) throws Exception {
        hand(raised, cards);
        System.arraycopy(kinds, 0, field("cardKinds").get(c), 0, kinds.length);
        ((int[][]) field("seatCards").get(c))[1][0] = card;
        ((int[]) field("seatCardCounts").get(c))[1] = 1;
        field("lastSeat").setInt(c, 1);
        return (Boolean) call("canEat");
    }

    @Test
    public void aMeldIsThreeOfARankOrARunInOneSuit() throws Exception {
        // 3, 16, 29 and 42 are rank 3 in all four suits. 4, 5 and 6 form a run in suit 0.
        assertTrue(meld(3, 16, 29, 42));
        assertTrue(meld(4, 5, 6));
        assertFalse(meld(4, 5, 7));
        // a run does not cross suits, nor turn from the king to the ace
        assertFalse(meld(12, 13, 14));
        assertFalse(meld(11, 12, 0));
        assertFalse(meld(3, 16));
        // at most one eaten card in a meld
        hand(new int[0], 3, 16, 29);
        ((int[]) field("cardKinds").get(c))[0] = 3;
        ((int[]) field("cardKinds").get(c))[1] = 3;
        // Cards 3 and 16 both carry kind 3 (eaten), so the set is no meld.
        assertFalse(meld(3, 16, 29));
    }

    @Test
    public void theOfferedCardIsEatenIntoAMeldThatBreaksNoOther() throws Exception {
        int[] none = new int[0];
        // Card 31 is rank 5 of suit 2. Raising 5 and 18 (rank 5 of suits 0 and 1) makes three of
        // rank 5, and 30 and 44 stay free.
        assertTrue(eat(31, new int[] {1, 1}, none, 5, 18, 30, 44));
        // eaten, it is the meld's eaten card, with the raised cards melded with it
        field("currentTurn").setInt(c, 0);
        ((int[]) field("seatCardCounts").get(c))[0] = 1;
        ((int[]) field("tempHand").get(c))[0] = 31;
        call("finishEat");
        int[] values = (int[]) field("cardValues").get(c);
        int[] kinds = (int[]) field("cardKinds").get(c);
        for (int i = 0; i < 5; i++) {
            assertEquals(values[i] == 31 ? 3 : values[i] == 5 || values[i] == 18 ? 4 : 0, kinds[i]);
        }
        assertFalse(eat(31, new int[] {1}, none, 5, 18, 30, 44));
        // 5 and 30 with 31 are neither one rank nor one run.
        assertFalse(eat(31, new int[] {1, 0, 1}, none, 5, 18, 30, 44));
        // the three of diamonds makes 2-3-4 of diamonds out of the threes, unless they hold an eaten card
        assertTrue(eat(27, new int[] {0, 0, 1, 1}, none, 2, 15, 28, 29, 40));
        assertFalse(eat(27, new int[] {0, 0, 1, 1}, new int[] {3, 4, 4}, 2, 15, 28, 29, 40));
        // After the refused eat, 28 stays in its first group.
        assertEquals(0, ((int[]) field("cardGroup").get(c))[2]);
        // refused on fire with the notice, nothing sent
        field("state").setInt(c, 8);
        app.notice = "";
        call("onFire");
        assertEquals("Không tạo thành phỏm", app.notice);
        // The state is unchanged, so the refusal sends nothing.
        assertEquals(8, field("state").getInt(c));
        // one raised card is too few, which is told apart from a failed meld
        eat(31, new int[] {1}, none, 5, 18, 30, 44);
        field("state").setInt(c, 8);
        app.notice = "";
        call("onFire");
        assertEquals("Bạn phải nâng ít nhất 2 quân bài để ăn", app.notice);
    }

    @Test
    public void nineCardsInMeldsOfferTheU() throws Exception {
        // The hand holds three melds: 2, 15, 28; 42, 43, 44; and 8, 21, 34. That is nine cards,
        // with 11 left over.
        hand(new int[0], 2, 15, 28, 42, 43, 44, 8, 21, 34, 11);
        assertEquals(11, field("state").getInt(c));
        assertEquals(3, field("groupCount").getInt(c));
        // 35 is rank 9, which breaks the third meld, so no Ù is offered.
        hand(new int[0], 2, 15, 28, 42, 43, 44, 8, 21, 35, 11);
        assertEquals(6, field("state").getInt(c));
    }
}
