import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the two Tiến lên canvases hold, called on their own methods: what a play may beat, the
 * chops, the first play, the last card, the instant wins, the penalties and the turn timer. Cards
 * are suit * 13 + rank, rank 0 the ace, 1 the two, 2 the three; suits spades, clubs, diamonds, hearts.
 */
public class TienLenRulesTest {

    static Choibai app;
    /** Tiến lên (CardGameCanvas) and Tiến lên miền Nam (TableCanvas), seat 0 of two. */
    static CardGameCanvas north;
    static TableCanvas south;

    @BeforeClass
    public static void canvases() throws Exception {
        app = Harness.city("adgjm");
        app.listUser[0] = "adgjm";
        app.listUser[1] = "binhb";
        app.listUser[2] = "";
        app.listUser[3] = "";
        app.yourID = 0;
        north = new CardGameCanvas(app);
        south = new TableCanvas(app);
    }

    static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The first raised cards of hand played on table on the player's turn: the notice, "" when sent. */
    static String play(Object c, int[] table, int raised, int... hand) throws Exception {
        boolean n = c == north;
        int[] cards = new int[20];
        int[] states = new int[20];
        System.arraycopy(hand, 0, cards, 0, hand.length);
        for (int i = 0; i < raised; i++) {
            states[i] = 1;
        }
        int[] t = new int[20];
        System.arraycopy(table, 0, t, 0, table.length);
        field(c, n ? "handCards" : "hand").set(c, cards);
        field(c, n ? "cardCount" : "handSize").setInt(c, hand.length);
        field(c, "cardStates").set(c, states);
        field(c, "tableCards").set(c, t);
        field(c, n ? "tableCardCount" : "tableCount").setInt(c, table.length);
        field(c, n ? "idleTicks" : "passTimer").setInt(c, 0);
        field(c, n ? "gameState" : "state").setInt(c, 6);
        app.notice = "";
        call(c, n ? "playSelected" : "submitPlay");
        assertEquals(app.notice.length() == 0 ? 18 : 6, field(c, n ? "gameState" : "state").getInt(c));
        return app.notice;
    }

    static void sent(final String line) throws Exception {
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.log.indexOf("<- adgjm " + line) >= 0;
            }
        });
    }

    @Test
    public void tienLenBeatsInSuitAndPairsInColour() throws Exception {
        assertEquals("", play(north, new int[] {2}, 1, 7, 51));
        assertEquals("Không cùng loại với quân trên bàn", play(north, new int[] {2}, 1, 42, 51));
        assertEquals("Nhỏ hơn quân trên bàn", play(north, new int[] {40}, 1, 1, 51));
        assertEquals("", play(north, new int[0], 2, 35, 48, 51));
        assertEquals("Quân bài không hợp lệ", play(north, new int[0], 2, 21, 34, 51));
        assertEquals("", play(north, new int[0], 3, 34, 35, 36, 51));
        assertEquals("Quân bài đánh không hợp lệ", play(north, new int[0], 3, 1, 2, 3, 51));
        // twos beat twos by suit, whichever twos lie on the table; ten to ace is a run
        assertEquals("Nhỏ hơn quân trên bàn", play(north, new int[] {27, 40}, 2, 1, 14, 51));
        assertEquals("", play(north, new int[0], 5, 0, 9, 10, 11, 12, 51));
        // the first play of the round must hold the three of spades
        assertEquals("Bạn phải đánh quân bài có chứa 3 bích", play(north, new int[0], 1, 7, 2));
        // out on a two: the finish is reported as lost
        assertEquals("", play(north, new int[0], 1, 1));
        sent("FN4|0|2");
    }

    @Test
    public void tienLenChops() throws Exception {
        assertEquals("", play(north, new int[] {1}, 4, 4, 17, 30, 43, 51));
        assertEquals(3, field(north, "playCutType").getInt(north));
        assertEquals("", play(north, new int[] {27, 40}, 4, 4, 17, 30, 43, 51));
        assertEquals(4, field(north, "playCutType").getInt(north));
        assertEquals("", play(north, new int[] {40}, 6, 2, 15, 3, 16, 4, 17, 51));
        assertEquals(11, field(north, "playCutType").getInt(north));
        // the chop stood the round: the turn is back at the chopper, who is announced and reported
        field(north, "currentSeat").setInt(north, 0);
        field(north, "lastPlayedSeat").setInt(north, 1);
        field(north, "cutSeat").setInt(north, 0);
        field(north, "cutterSeat").setInt(north, 1);
        field(north, "cutType").setInt(north, 3);
        call(north, "nextTurn");
        assertEquals("Bị chặt 2 bích", ((String[]) field(north, "seatBubbles").get(north))[0]);
        sent("CQ|0|1|3");
    }

    @Test
    public void tienLenInstantWinsAndPenalties() throws Exception {
        int[] hand = new int[20];
        System.arraycopy(new int[] {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24}, 0, hand, 0, 13);
        field(north, "handCards").set(north, hand);
        field(north, "cardCount").setInt(north, 13);
        call(north, "startRound");
        hand = new int[20];
        System.arraycopy(new int[] {1, 14, 27, 40, 3, 5, 7, 9, 11, 16, 20, 24, 30}, 0, hand, 0, 13);
        field(north, "handCards").set(north, hand);
        call(north, "startRound");
        sent("FN1|0|1|14|27|40|");
        assertEquals(-1, Harness.log.indexOf("<- adgjm FN1|0|0|"));
        // two twos left at the end
        field(north, "historyLog").set(north, "TH|1|0");
        assertEquals(36, call(north, "scoreSpecialHands", new int[] {1, 40, 5}, 3));
        assertEquals("TH|1|0|4|32", field(north, "historyLog").get(north));
        // four of a kind as the last cards left
        assertEquals(1, call(north, "scoreSpecialHands", new int[] {5, 18, 31, 44}, 4));
        assertEquals(1, call(south, "scoreHand", new int[] {5, 18, 31, 44}, 4));
    }

    @Test
    public void tienLenHandInThreeGroupsIsLaidDownForU() throws Exception {
        int[] hand = new int[20];
        System.arraycopy(new int[] {2, 15, 28, 41, 3, 16, 29, 42, 4, 17, 30, 43, 51}, 0, hand, 0, 13);
        field(north, "handCards").set(north, hand);
        field(north, "cardCount").setInt(north, 13);
        field(north, "cardStates").set(north, new int[20]);
        field(north, "cursorIndex").setInt(north, 0);
        app.notice = "";
        // a card taken down and put back regroups the hand: three groups ask to lay it down
        call(north, "moveDown");
        call(north, "moveUp");
        assertEquals(11, field(north, "gameState").getInt(north));
        call(north, "onFire");
        sent("HP|0|2|15|28|41|3|16|29|42|4|17|30|43|");
    }

    /** A play coming in clears the raised cards, and leaves an open menu's choice as it was. */
    @Test
    public void aPlayLeavesTheMenuChoiceAlone() throws Exception {
        field(north, "menuIndex").setInt(north, 0);
        call(north, "resetSelection");
        assertEquals(0, field(north, "menuIndex").getInt(north));
        field(north, "menuIndex").setInt(north, -1);
        field(south, "menuIndex").setInt(south, 0);
        call(south, "clearSelection");
        assertEquals(0, field(south, "menuIndex").getInt(south));
        field(south, "menuIndex").setInt(south, -1);
    }

    @Test
    public void mienNamBeatsAcrossSuits() throws Exception {
        assertEquals("", play(south, new int[] {2}, 1, 42, 51));
        assertEquals("Nhỏ hơn quân trên bàn", play(south, new int[] {42}, 1, 3, 51));
        assertEquals("", play(south, new int[0], 2, 21, 34, 51));
        assertEquals("", play(south, new int[0], 7, 2, 29, 4, 44, 45, 46, 8, 51));
        assertEquals("Quân bài đánh không hợp lệ", play(south, new int[0], 7, 2, 29, 4, 44, 45, 46, 9, 51));
        // a straight beats a lower one of another suit by rank
        assertEquals("", play(south, new int[] {41, 42, 43, 44, 45, 46, 47}, 7, 3, 4, 5, 6, 7, 8, 9, 51));
    }

    @Test
    public void mienNamChops() throws Exception {
        assertEquals("", play(south, new int[] {40}, 6, 2, 15, 3, 16, 4, 17, 51));
        assertEquals(11, field(south, "specialKind").getInt(south));
        assertEquals("", play(south, new int[] {27, 40}, 8, 2, 15, 3, 16, 4, 17, 5, 18, 51));
        assertEquals(4, field(south, "specialKind").getInt(south));
        assertEquals("Không cùng loại với quân trên bàn", play(south, new int[] {7}, 6, 2, 15, 3, 16, 4, 17, 51));
    }

    @Test
    public void mienNamInstantWins() throws Exception {
        int[] hand = new int[20];
        System.arraycopy(new int[] {2, 15, 3, 16, 4, 17, 5, 18, 6, 19, 7, 20, 51}, 0, hand, 0, 13);
        field(south, "hand").set(south, hand);
        field(south, "handSize").setInt(south, 13);
        call(south, "startRound");
        sent("CHAT|Th");
        sent("FN1|0|2|15|3|16|");
        // the three with all of its suit but the two, and one card more
        hand = new int[20];
        System.arraycopy(new int[] {13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 1}, 0, hand, 0, 13);
        field(south, "hand").set(south, hand);
        call(south, "startRound");
        sent("FN1|0|13|1|15|");
    }

    @Test
    public void aTurnLeftIdlePassesOnTheTimers() throws Exception {
        field(north, "idleTicks").setInt(north, 39);
        field(north, "gameState").setInt(north, 6);
        field(south, "passTimer").setInt(south, 39);
        field(south, "state").setInt(south, 6);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return field(north, "gameState").getInt(north) == 4 && field(south, "state").getInt(south) == 4;
            }
        });
        assertTrue(Harness.log.indexOf("<- adgjm BL|0") >= 0);
    }
}
