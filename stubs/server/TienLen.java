// Stand-in game server: a round of Tiến lên (IDgame 2) and Tiến lên miền Nam (IDgame 4) on a table.
// It deals 13 cards a seat from a shuffled deck, relays the moves (DB2, BL, FN1, FN2, FN4, TH, HP, U) to
// the table, keeps each hand and the finishing order, pays chops (CQ) at once, and ends the round
// with FN results, CM per seat and FCM. The canvases check the plays themselves.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TienLen {

    /**
     * Bets the chopped seat pays the chopper, by the chop type of DB2/CQ (0-3 a two, 4-9 two twos, 10
     * four of a kind, 11-14 a two cut by pairs, 15-16 pairs): a red two 2, a black two 1.
     */
    static final int[] CHOP = {2, 2, 1, 1, 4, 3, 3, 3, 3, 2, 4, 2, 2, 1, 1, 3, 4};

    /** The state of one round: the hands left, the places, what is still owed. */
    static class Round {
        final List<List<Integer>> hands = new ArrayList<List<Integer>>();
        final boolean[] dealt = new boolean[4];
        final int[] place = {-1, -1, -1, -1};
        final int[] owed = new int[4];
        /** The next place from the top (finished) and from the bottom (out on a two). */
        int first;
        int last;
        int players;
        int instantWinner = -1;
        /** The latest play's chop: cut seat, cutter seat, type; null when it chopped nothing. */
        int[] chop;
        boolean ending;
    }

    static void start(Table t) throws IOException {
        Round r = new Round();
        List<Integer> deck = new ArrayList<Integer>();
        for (int c = 0; c < 52; c++) {
            deck.add(c);
        }
        Collections.shuffle(deck);
        int lowest = 99;
        int firstSeat = 0;
        for (int i = 0; i < 4; i++) {
            List<Integer> hand = new ArrayList<Integer>();
            if (t.seats[i] != null) {
                r.dealt[i] = true;
                r.players++;
                hand.addAll(deck.subList(r.players * 13 - 13, r.players * 13));
                for (int c : hand) {
                    // The canvases order cards 3 lowest, then up to the ace (rank 0) and the two (rank 1).
                    int value = (c % 13 + 11) % 13 * 4 + c / 13;
                    if (value < lowest) {
                        lowest = value;
                        firstSeat = i;
                    }
                }
            }
            r.hands.add(hand);
        }
        r.last = r.players - 1;
        t.round = r;
        t.playing = true;
        String money = "";
        for (int i = 0; i < 4; i++) {
            money += "|" + (t.seats[i] == null ? 0 : t.seats[i].account.money);
        }
        for (int i = 0; i < 4; i++) {
            if (r.dealt[i]) {
                String sc = "SC";
                for (int c : r.hands.get(i)) {
                    sc += "|" + c;
                }
                t.seats[i].send(sc + "|0" + money);
            }
        }
        t.sendAll("FS|" + firstSeat);
    }

    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        String cmd = w[0];
        if (cmd.equals("DONE")) {
            // A canvas left alone at the table ends the round; it sends DONE again on later seat changes.
            if (t.round instanceof Round && !((Round) t.round).ending) {
                finish(t, (Round) t.round, seat);
            }
            return true;
        }
        if (!(t.round instanceof Round)) {
            return false;
        }
        Round r = (Round) t.round;
        int n = w.length > 1 ? StandInServer.num(w[1]) : 0;
        if (cmd.equals("DB2") || cmd.equals("BL") || cmd.equals("TH") || cmd.equals("HP")) {
            if (cmd.equals("HP")) {
                // Cards laid down in groups (the canvases' Ù): they leave the hand.
                for (int i = 2; i < w.length; i++) {
                    if (w[i].length() > 0) {
                        r.hands.get(seat).remove(Integer.valueOf(StandInServer.num(w[i])));
                    }
                }
            } else if (cmd.equals("DB2")) {
                for (int i = 4; i < w.length; i++) {
                    r.hands.get(seat).remove(Integer.valueOf(StandInServer.num(w[i])));
                }
                int type = StandInServer.num(w[3]);
                r.chop = type >= 0 && type < CHOP.length ? new int[] {StandInServer.num(w[2]), seat, type} : null;
            } else if (cmd.equals("TH")) {
                // Cards left at the end: flags 1 four of a kind, 2 three pairs, 4/8 black two, 16/32 red two.
                int units = 0;
                for (int i = 3; i < w.length; i++) {
                    int flag = StandInServer.num(w[i]);
                    units += flag == 1 ? 4 : flag == 2 ? 3 : flag >= 16 ? 2 : 1;
                }
                if (n >= 0 && n < 4) {
                    r.owed[seat] -= units * t.bet;
                    r.owed[n] += units * t.bet;
                }
            }
            t.sendAll(join(w));
        } else if (cmd.equals("CQ")) {
            // Each canvas reports the chop that stood the round; the first report pays it.
            if (r.chop != null && r.chop[0] == n && r.chop[1] == StandInServer.num(w[2])) {
                int v = CHOP[r.chop[2]] * t.bet;
                pay(t, r.chop[1], v);
                pay(t, r.chop[0], -v);
                t.sendAll("FCM|");
                r.chop = null;
            }
        } else if (cmd.equals("FN1") || cmd.equals("U")) {
            // An instant win at the deal, or Ù after laying the hand down: the round is the sender's.
            if (r.instantWinner < 0 && !r.ending) {
                r.instantWinner = seat;
                t.sendAll(cmd.equals("U") ? "U|" + seat : join(w));
                later(t, r);
            }
        } else if (cmd.equals("FN2") || cmd.equals("FN3")) {
            // The last finish (FN3) is announced as FN2, which both canvases handle.
            r.place[seat] = r.first++;
            t.sendAll("FN2|" + w[1] + "|" + w[2] + "|" + seat);
            if (cmd.equals("FN3") || inPlay(t, r) <= 1) {
                later(t, r);
            }
        } else if (cmd.equals("FN4")) {
            // Out on a two: last place.
            r.place[seat] = r.last--;
            t.sendAll(join(w));
            if (inPlay(t, r) <= 1) {
                later(t, r);
            }
        } else {
            return false;
        }
        return true;
    }

    /** The seats still seated and playing their cards. */
    private static int inPlay(Table t, Round r) {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            if (r.dealt[i] && t.seats[i] != null && r.place[i] < 0) {
                n++;
            }
        }
        return n;
    }

    /** Ends the round a moment later, so that the penalties (TH) of the seats left come first. */
    private static void later(final Table t, final Round r) {
        r.ending = true;
        final StandInServer server = anySeat(t).server;
        Thread th = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    synchronized (server) {
                        if (t.round == r) {
                            finish(t, r, -1);
                        }
                    }
                } catch (Exception e) {
                    StandInServer.log("   round end: " + e);
                }
            }
        });
        th.setDaemon(true);
        th.start();
    }

    /** FN|seat|place|cards left… for each seat, then CM|seat|change and FCM. */
    static void finish(Table t, Round r, int alone) throws IOException {
        if (r.instantWinner >= 0) {
            r.place[r.instantWinner] = 0;
            r.first = 1;
        }
        if (alone >= 0 && r.place[alone] < 0) {
            r.place[alone] = r.first++;
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            if (r.dealt[i] && r.place[i] < 0) {
                r.place[i] = r.first++;
            }
        }
        for (int p = 0; p < 4; p++) {
            for (int i = 0; i < 4; i++) {
                if (r.dealt[i] && t.seats[i] != null && r.place[i] == p) {
                    order.add(i);
                }
            }
        }
        String fn = "";
        for (int i : order) {
            fn += "FN|" + i + "|" + order.indexOf(i);
            for (int c : r.hands.get(i)) {
                fn += "|" + c;
            }
            fn += "|";
        }
        // The first takes from the last, the second from the one before; an instant win takes two
        // bets from each.
        for (int k = 1; k < order.size(); k++) {
            int winner = r.instantWinner >= 0 ? order.get(0) : order.get(k - 1);
            int loser = r.instantWinner >= 0 ? order.get(k) : order.get(order.size() - k);
            int v = r.instantWinner >= 0 ? 2 * t.bet : (order.size() / 2 - k + 1) * t.bet;
            if (v > 0) {
                r.owed[winner] += v;
                r.owed[loser] -= v;
            }
        }
        t.round = null;
        t.playing = false;
        if (fn.length() == 0) {
            return;
        }
        t.sendAll(fn);
        for (int i : order) {
            Account a = t.seats[i].account;
            if (order.indexOf(i) == 0) {
                a.win++;
            } else {
                a.lose++;
            }
            a.exp += 10;
            pay(t, i, r.owed[i]);
        }
        t.sendAll("FCM|");
    }

    private static void pay(Table t, int seat, int change) throws IOException {
        if (seat < 0 || seat > 3 || t.seats[seat] == null) {
            return;
        }
        Account a = t.seats[seat].account;
        a.money = Math.max(0, a.money + change);
        t.sendAll("CM|" + seat + "|" + change);
    }

    private static Session anySeat(Table t) {
        for (Session s : t.seats) {
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    private static String join(String[] w) {
        StringBuilder b = new StringBuilder(w[0]);
        for (int i = 1; i < w.length; i++) {
            b.append('|').append(w[i]);
        }
        return b.toString();
    }
}
