// Stand-in game server: a round of Ba cây on a table of 8 seats, as GameRoomCanvas reads it
// (PROTOCOL.md §3/§4). The master's RE|1 deals three cards a seat from a shuffled deck and sends,
// in this order, the money before the round (MO|m×8), the mode (GM|mode|banker), the results
// computed from the cards (RS3|seat|side|points, side 0 wins), the deal (S3C|seat|c|c|c) and, in
// banker mode, the banker (GM|1|seat) again after the deal, so that a client without one draws it
// by lot. The canvas opens the cards itself and settles the money from RS3 as the money is also
// settled here; the master's FN| (sent when its cards are all open) ends the round, and while it
// idles the master gets one card a seat opened (OP|seat) every OPEN_MS, three times at most. The
// master's GM|mode sets the mode (0 winner takes all, 1 banker) between rounds.
//
// Cards are suit×13+rank, rank 0 the ace .. 12 the king. A card counts rank+1, ten and the faces 0;
// a hand's points are the sum's last digit, 0 counting as 10, the best. Equal points: the best card
// decides, the higher suit, then the higher rank, the ace above the king. In banker mode each other
// seat plays against the banker; a win with 10 points doubles the stake, and so does a loss against
// a banker with 10; the best hand of a round takes the bank for the next one if it has 10 points.
// Winners' takes (and a banker's positive net) are cut by 5%.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BaCay {

    /** How long an idle table waits before the server opens one more card a seat. */
    static final long OPEN_MS = 10000;

    private static final Random RANDOM = new Random();

    /** What the table keeps between rounds (the mode and the banker) and of the round itself. */
    static class Round {
        int mode;
        Session banker;
        boolean on;
        int[][] cards = new int[8][];
    }

    static Round round(Table t) {
        if (!(t.round instanceof Round)) {
            t.round = new Round();
        }
        return (Round) t.round;
    }

    static void start(Table t) throws IOException {
        Round r = round(t);
        List<Integer> deck = new ArrayList<Integer>();
        for (int c = 0; c < 52; c++) {
            deck.add(c);
        }
        Collections.shuffle(deck, RANDOM);
        List<Integer> seated = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            r.cards[i] = null;
            if (t.seats[i] != null) {
                seated.add(i);
                r.cards[i] = new int[] {deck.remove(0), deck.remove(0), deck.remove(0)};
            }
        }
        int banker = bankerSeat(t, r);
        t.sendAll(money(t));
        t.sendAll("GM|" + r.mode + "|" + (r.mode == 1 ? banker : -1));
        if (r.mode == 1 && banker < 0) {
            r.banker = t.seats[seated.get(RANDOM.nextInt(seated.size()))];
            banker = bankerSeat(t, r);
        }
        int[] side = new int[8];
        int[] delta = settle(r.mode, banker, t.bet, r.cards, side);
        StringBuilder rs3 = new StringBuilder("RS3");
        StringBuilder s3c = new StringBuilder("S3C");
        int best = -1;
        for (int i : seated) {
            rs3.append('|').append(i).append('|').append(side[i]).append('|').append(points(r.cards[i]));
            s3c.append('|').append(i);
            for (int c : r.cards[i]) {
                s3c.append('|').append(c);
            }
            Account a = t.seats[i].account;
            a.money += delta[i];
            if (delta[i] > 0) {
                a.win++;
            } else if (delta[i] < 0) {
                a.lose++;
            }
            if (best < 0 || beats(r.cards[i], r.cards[best])) {
                best = i;
            }
        }
        t.sendAll(rs3.toString());
        t.sendAll(s3c.toString());
        if (r.mode == 1) {
            t.sendAll("GM|1|" + banker);
            if (best != banker && points(r.cards[best]) == 10) {
                r.banker = t.seats[best];
            }
        }
        r.on = true;
        openLater(t, r, t.seats[seated.get(0)].server);
    }

    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        Round r = round(t);
        if (w[0].equals("GM")) {
            if (seat == t.master && !t.playing) {
                r.mode = w.length > 1 && StandInServer.num(w[1]) == 1 ? 1 : 0;
                t.sendAll("GM|" + r.mode + "|" + (r.mode == 1 ? bankerSeat(t, r) : -1));
            }
            return true;
        }
        if (w[0].equals("FN")) {
            if (seat == t.master && r.on) {
                end(t, r);
            }
            return true;
        }
        return false;
    }

    /** The banker's seat, -1 when there is none (or the banker has left). */
    static int bankerSeat(Table t, Round r) {
        return r.banker == null ? -1 : t.seatOf(r.banker);
    }

    /** MO|money×8: the seats' money before the round, from which the canvas settles it. */
    static String money(Table t) {
        StringBuilder b = new StringBuilder("MO");
        for (int i = 0; i < 8; i++) {
            b.append('|').append(t.seats[i] == null ? 0 : t.seats[i].account.money);
        }
        return b.toString();
    }

    static void end(Table t, Round r) {
        r.on = false;
        t.playing = false;
        StandInServer.log("   round over at table " + t.index + " of room " + t.room + ", game 1");
    }

    /**
     * One card a seat opened on the master's table every OPEN_MS while the round is on, three
     * times; then the round is over. Only the master's: the canvas settles the round again on an
     * OP past its third card, and the others may have opened theirs by then.
     */
    private static void openLater(final Table t, final Round r, final StandInServer server) {
        Thread th = new Thread(new Runnable() {
            public void run() {
                for (int k = 0; k < 3; k++) {
                    try {
                        Thread.sleep(OPEN_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (server) {
                        if (!r.on || t.round != r) {
                            return;
                        }
                        for (int i = 0; i < 8; i++) {
                            if (r.cards[i] != null && t.seats[i] != null && t.master >= 0) {
                                try {
                                    t.seats[t.master].send("OP|" + i);
                                } catch (IOException e) {
                                }
                            }
                        }
                        if (k == 2) {
                            end(t, r);
                        }
                    }
                }
            }
        });
        th.setDaemon(true);
        th.start();
    }

    /** A hand's points: the last digit of its cards' sum, 0 counting as 10. */
    static int points(int[] hand) {
        int sum = 0;
        for (int c : hand) {
            sum += c % 13 < 9 ? c % 13 + 1 : 0;
        }
        return sum % 10 == 0 ? 10 : sum % 10;
    }

    /** The order of single cards: suit first, then rank, the ace above the king. */
    static int order(int card) {
        return card / 13 * 13 + (card % 13 + 12) % 13;
    }

    static boolean beats(int[] a, int[] b) {
        if (points(a) != points(b)) {
            return points(a) > points(b);
        }
        return best(a) > best(b);
    }

    private static int best(int[] hand) {
        int m = -1;
        for (int c : hand) {
            m = Math.max(m, order(c));
        }
        return m;
    }

    /**
     * Each seat's side (0 wins) and money change. Mode 0: the best hand takes the stake from every
     * other seat, the stake doubled when it has 10 points. Mode 1: each seat against the banker.
     */
    static int[] settle(int mode, int banker, int bet, int[][] cards, int[] side) {
        int[] delta = new int[8];
        int n = 0;
        int best = -1;
        for (int i = 0; i < 8; i++) {
            if (cards[i] != null) {
                n++;
                if (best < 0 || beats(cards[i], cards[best])) {
                    best = i;
                }
            }
        }
        if (mode == 0) {
            int stake = points(cards[best]) == 10 ? bet * 2 : bet;
            for (int i = 0; i < 8; i++) {
                if (cards[i] != null) {
                    side[i] = i == best ? 0 : 1;
                    delta[i] = i == best ? stake * (n - 1) * 95 / 100 : -stake;
                }
            }
            return delta;
        }
        int net = 0;
        for (int i = 0; i < 8; i++) {
            if (cards[i] == null || i == banker) {
                continue;
            }
            if (beats(cards[i], cards[banker])) {
                int stake = points(cards[i]) == 10 ? bet * 2 : bet;
                side[i] = 0;
                delta[i] = stake * 95 / 100;
                net -= stake;
            } else {
                int stake = points(cards[banker]) == 10 ? bet * 2 : bet;
                side[i] = 1;
                delta[i] = -stake;
                net += stake;
            }
        }
        delta[banker] = net > 0 ? net * 95 / 100 : net;
        return delta;
    }
}
