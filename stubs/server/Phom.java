// Stand-in game server: a round of Phỏm on a table. It deals shuffled 52-card decks (a card is
// suit*13+rank, rank 0 the ace), hands out draws, relays eats, discards and melds to the table,
// and scores the round from the hands it dealt: a player with no meld is "móm", the others rank by
// the points left in hand (ace 1 .. king 13); each place pays the winner one bet more than the one
// before, each eaten card is paid to the eater, and an Ù takes five bets from every other player.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Phom {

    /** The state of one round, kept in Table.round. */
    static class Round {
        final List<Integer> deck = new ArrayList<Integer>();
        /** The sessions dealt in, by seat; null for a seat out of the round. */
        final Session[] players;
        final List<List<Integer>> hands = new ArrayList<List<Integer>>();
        final List<List<Integer>> melds = new ArrayList<List<Integer>>();
        /** The hand each player reported after its last discard (SCO), or null. */
        final List<List<Integer>> reported = new ArrayList<List<Integer>>();
        final int[] money;
        int first;
        int turn;
        /** The player on turn has drawn or eaten and may meld and discard. */
        boolean drawn;
        int lastSeat = -1;
        int lastCard = -1;
        boolean over;
        int winner = -1;

        Round(int seats) {
            players = new Session[seats];
            money = new int[seats];
            for (int i = 0; i < seats; i++) {
                hands.add(new ArrayList<Integer>());
                melds.add(new ArrayList<Integer>());
                reported.add(null);
            }
        }
    }

    static void start(Table t) throws IOException {
        int first = t.master;
        if (t.round instanceof Round && ((Round) t.round).winner >= 0 && t.seats[((Round) t.round).winner] != null) {
            first = ((Round) t.round).winner;
        }
        Round r = new Round(t.seats.length);
        for (int c = 0; c < 52; c++) {
            r.deck.add(c);
        }
        Collections.shuffle(r.deck);
        for (int i = 0; i < t.seats.length; i++) {
            r.players[i] = t.seats[i];
            if (t.seats[i] != null) {
                for (int k = 0; k < 9; k++) {
                    r.hands.get(i).add(r.deck.remove(r.deck.size() - 1));
                }
            }
        }
        if (first < 0 || r.players[first] == null) {
            first = next(r, -1);
        }
        r.first = first;
        r.turn = first;
        t.round = r;
        t.playing = true;
        String money = "";
        for (int i = 0; i < 4; i++) {
            money += "|" + (i < t.seats.length && t.seats[i] != null ? t.seats[i].account.money : 0);
        }
        for (int i = 0; i < t.seats.length; i++) {
            if (r.players[i] != null) {
                String deal = "SC";
                for (int c : r.hands.get(i)) {
                    deal += "|" + c;
                }
                r.players[i].send(deal + "|0" + money);
            }
        }
        t.sendAll("FS|" + first);
        // The first player holds ten cards: the tenth comes as its draw, and it starts by discarding.
        draw(r, first);
    }

    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        String cmd = w[0];
        if (!(cmd.equals("NB") || cmd.equals("EA") || cmd.equals("DB") || cmd.equals("HP") || cmd.equals("SCO")
                || cmd.equals("U") || cmd.equals("FN"))) {
            return false;
        }
        if (!(t.round instanceof Round) || ((Round) t.round).over || ((Round) t.round).players[seat] != s) {
            StandInServer.log("   no Phỏm round for " + s.label());
            return true;
        }
        Round r = (Round) t.round;
        List<Integer> hand = r.hands.get(seat);
        boolean onTurn = seat == r.turn;
        if (cmd.equals("NB") && onTurn && !r.drawn && !r.deck.isEmpty()) {
            draw(r, seat);
        } else if (cmd.equals("EA") && onTurn && !r.drawn && num(w, 1) == r.lastSeat && num(w, 2) == r.lastCard) {
            hand.add(r.lastCard);
            r.drawn = true;
            // the eaten-from player pays the eater: one bet, four for the last card of its pile (flag 2)
            int pay = pay(r, r.lastSeat, seat, (num(w, 3) == 2 ? 4 : 1) * t.bet);
            StandInServer.log("   " + s.label() + " eats " + r.lastCard + ", paid " + pay);
            t.sendAll("EA|" + r.lastSeat + "|" + r.lastCard);
            r.lastCard = -1;
        } else if (cmd.equals("DB") && onTurn && r.drawn && num(w, 1) == seat && hand.contains(num(w, 2))) {
            hand.remove(Integer.valueOf(num(w, 2)));
            r.lastSeat = seat;
            r.lastCard = num(w, 2);
            r.turn = next(r, seat);
            r.drawn = false;
            t.sendAll("DB|" + seat + "|" + r.lastCard);
        } else if (cmd.equals("HP") && onTurn && r.drawn && num(w, 1) == seat) {
            // the melds laid so far come again before the new cards
            List<Integer> laid = new ArrayList<Integer>();
            for (int i = 2; i < w.length; i++) {
                if (w[i].length() > 0) {
                    laid.add(num(w, i));
                }
            }
            List<Integer> fresh = new ArrayList<Integer>(laid);
            fresh.removeAll(r.melds.get(seat));
            if (!hand.containsAll(fresh)) {
                StandInServer.log("   " + s.label() + " melds cards it does not hold: " + fresh);
                return true;
            }
            hand.removeAll(fresh);
            r.melds.set(seat, laid);
            String msg = "HP|" + seat + "|";
            for (int c : laid) {
                msg += c + "|";
            }
            t.sendAll(msg);
        } else if (cmd.equals("SCO")) {
            List<Integer> rest = new ArrayList<Integer>();
            for (int i = 1; i < w.length; i++) {
                if (w[i].length() > 0) {
                    rest.add(num(w, i));
                }
            }
            if (!(rest.containsAll(hand) && hand.containsAll(rest))) {
                StandInServer.log("   " + s.label() + " reports " + rest + ", holds " + hand);
            }
            r.reported.set(seat, rest);
        } else if (cmd.equals("U") && onTurn && hand.size() <= 1 && !r.melds.get(seat).isEmpty()) {
            int payer = num(w, 1);
            boolean den = payer >= 0 && payer < r.players.length && r.players[payer] != null && payer != seat;
            r.over = true;
            r.winner = seat;
            // Ù: five bets from every other player, or all of them from the one eaten from three times
            t.sendAll(den ? "DL|" + payer + "|" + seat : "U|" + seat);
            for (int i = 0; i < r.players.length; i++) {
                if (r.players[i] != null && i != seat) {
                    pay(r, den ? payer : i, seat, 5 * t.bet);
                }
            }
            settle(t, r);
        } else if (cmd.equals("FN")) {
            finish(t, r);
        } else {
            StandInServer.log("   refused " + cmd + " of " + s.label() + " (turn " + r.turn + ", drawn " + r.drawn + ")");
        }
        return true;
    }

    /** A player left the table during the round: the turn passes on as the client passes it; one left ends the round. */
    static void left(Table t, int seat) {
        if (!(t.round instanceof Round) || ((Round) t.round).over || ((Round) t.round).players[seat] == null) {
            return;
        }
        Round r = (Round) t.round;
        r.players[seat] = null;
        if (r.turn == seat) {
            r.turn = next(r, seat);
            r.drawn = false;
        }
        if (next(r, r.turn) == r.turn) {
            r.over = true;
            r.winner = r.turn;
            t.playing = false;
        }
    }

    private static void draw(Round r, int seat) throws IOException {
        int card = r.deck.remove(r.deck.size() - 1);
        r.hands.get(seat).add(card);
        r.drawn = true;
        r.players[seat].send("BC|" + card);
    }

    /** The next seat of the round after seat. */
    private static int next(Round r, int seat) {
        for (int i = 1; i <= r.players.length; i++) {
            if (r.players[(seat + i + r.players.length) % r.players.length] != null) {
                return (seat + i + r.players.length) % r.players.length;
            }
        }
        return seat;
    }

    /** FN results: a place per player (0 first .. 3, 4 for no meld) and the cards left in its hand. */
    private static void finish(Table t, Round r) throws IOException {
        List<Integer> order = new ArrayList<Integer>();
        for (int k = 0; k < r.players.length; k++) {
            int i = (r.first + k) % r.players.length;
            if (r.players[i] != null) {
                order.add(i);
            }
        }
        // stable sort: players with a meld first, then fewer points, then earlier in the round
        for (int a = 1; a < order.size(); a++) {
            for (int b = a; b > 0 && score(r, order.get(b)) < score(r, order.get(b - 1)); b--) {
                Collections.swap(order, b, b - 1);
            }
        }
        String msg = "";
        for (int place = 0; place < order.size(); place++) {
            int i = order.get(place);
            int rank = place > 0 && r.melds.get(i).isEmpty() ? 4 : place;
            msg += "FN|" + i + "|" + rank + "|";
            for (int c : rest(r, i)) {
                msg += c + "|";
            }
            if (place > 0) {
                pay(r, i, order.get(0), rank * t.bet);
            }
        }
        r.over = true;
        r.winner = order.get(0);
        t.sendAll(msg);
        settle(t, r);
    }

    private static List<Integer> rest(Round r, int seat) {
        return r.reported.get(seat) != null ? r.reported.get(seat) : r.hands.get(seat);
    }

    private static int score(Round r, int seat) {
        int points = r.melds.get(seat).isEmpty() ? 1000 : 0;
        for (int c : rest(r, seat)) {
            points += c % 13 + 1;
        }
        return points;
    }

    /** Moves money between two players' accounts, no more than the payer has; returns the amount. */
    private static int pay(Round r, int from, int to, int amount) {
        Account payer = r.players[from].account;
        amount = Math.min(amount, payer.money);
        payer.money -= amount;
        r.players[to].account.money += amount;
        r.money[from] -= amount;
        r.money[to] += amount;
        return amount;
    }

    /** CM for every player, then FCM; the round is over and the table can start another. */
    private static void settle(Table t, Round r) throws IOException {
        for (int i = 0; i < r.players.length; i++) {
            if (r.players[i] != null) {
                if (i == r.winner) {
                    r.players[i].account.win++;
                } else {
                    r.players[i].account.lose++;
                }
                t.sendAll("CM|" + i + "|" + r.money[i]);
            }
        }
        t.sendAll("FCM|");
        t.playing = false;
    }

    private static int num(String[] w, int i) {
        return i < w.length ? StandInServer.num(w[i]) : -1;
    }
}
