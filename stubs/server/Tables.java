// Stand-in game server: the room list (GA, RGA), the lobby of each room's 32 tables (SE, RSE, UDRO,
// AF) and the tables' waiting rooms (RO, RRO, RE, MS, SU, KICK, CHAT, CT, CTMI). Each game (the
// client's IDgame) has Account.ROOMS rooms of Account.TABLES tables. The master's RE|1 starts the
// round through Games.start; the other commands of a seated client go to Games.handle.
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Tables implements StandInServer.Handler {

    private final StandInServer server;
    private final Map<Integer, Table[]> rooms = new HashMap<Integer, Table[]>();
    /** Where a client is past the city: {gameId, room}, room -1 on the room list. */
    private final Map<Session, int[]> where = new HashMap<Session, int[]>();

    Tables(StandInServer server) {
        this.server = server;
    }

    public boolean handle(Session s, String[] w) throws IOException {
        String cmd = w[0];
        int[] at = where.get(s);
        Table t = s.table;
        if (cmd.equals("GA")) {
            s.inCity = false;
            where.put(s, new int[] {num(w, 1), -1});
            s.send("GA|" + loads(num(w, 1)));
        } else if (cmd.equals("RGA") && at != null) {
            where.remove(s);
            s.inCity = true;
            s.send("RGA|");
        } else if (cmd.equals("SE") && at != null && num(w, 1) >= 0 && num(w, 1) < Account.ROOMS) {
            at[1] = num(w, 1);
            lobby(s);
        } else if (at == null || at[1] < 0) {
            return false;
        } else if (cmd.equals("RSE") && t == null) {
            at[1] = -1;
            s.send("GA|" + loads(at[0]));
        } else if (cmd.equals("UDRO") && t == null) {
            lobby(s);
        } else if (cmd.equals("AF") && t == null) {
            findTable(s, room(at));
        } else if (cmd.equals("RO")) {
            if (t != null) {
                sendTable(s, t);
            } else if (num(w, 1) >= 0 && num(w, 1) < Account.TABLES) {
                join(s, room(at)[num(w, 1)]);
            } else {
                lobby(s);
            }
        } else if (cmd.equals("RRO")) {
            if (t != null) {
                leave(s, t);
            }
            lobby(s);
        } else if (t == null) {
            return false;
        } else if (cmd.equals("CT") || cmd.equals("CTMI")) {
            // back from the round's results to the waiting room, which needs the table again
            sendTable(s, t);
        } else if (cmd.equals("RE")) {
            ready(s, t, num(w, 1) == 1);
        } else if (cmd.equals("MS") && t.seatOf(s) == t.master && !t.playing) {
            setBet(s, t, num(w, 1));
        } else if (cmd.equals("SU") && t.seatOf(s) == t.master && !t.playing) {
            int n = num(w, 1);
            if (n < 2 || n > t.seats.length || n < t.count()) {
                s.send("NOTICE|Bàn đang có " + t.count() + " người, không đặt được " + n + " người");
            } else {
                t.limit = n;
                s.send("NOTICE|Bàn chơi tối đa " + n + " người");
            }
        } else if (cmd.equals("KICK") && t.seatOf(s) == t.master && !t.playing) {
            kick(t, w.length > 1 ? w[1] : "");
        } else if (cmd.equals("CHAT")) {
            // An empty line is not passed on: the clients read the text's first character.
            if (w.length > 1 && w[1].length() > 0) {
                t.sendAll("CHAT|" + w[1] + "|" + t.seatOf(s));
            } else {
                StandInServer.log("   empty chat line from " + s.label() + " dropped");
            }
        } else {
            return Games.handle(t, s, t.seatOf(s), w);
        }
        return true;
    }

    public void left(Session s) throws IOException {
        if (s.table != null) {
            leave(s, s.table);
        }
        where.remove(s);
    }

    private static int num(String[] w, int i) {
        return i < w.length ? StandInServer.num(w[i]) : 0;
    }

    private Table[] room(int[] at) {
        Integer key = at[0] * Account.ROOMS + at[1];
        Table[] tables = rooms.get(key);
        if (tables == null) {
            tables = new Table[Account.TABLES];
            for (int i = 0; i < tables.length; i++) {
                tables[i] = new Table(at[0], at[1], i);
            }
            rooms.put(key, tables);
        }
        return tables;
    }

    /** The room list's loads: how many clients are in each room of the game (lobby or tables). */
    private String loads(int gameId) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < Account.ROOMS; r++) {
            int n = 0;
            for (int[] at : where.values()) {
                if (at[0] == gameId && at[1] == r) {
                    n++;
                }
            }
            b.append(r == 0 ? "" : "|").append(n);
        }
        return b.toString();
    }

    /** The lobby: per table its seat limit (US), bet (SM), whether a round is on (ISPLAY), then SE with the players. */
    private void lobby(Session s) throws IOException {
        Table[] tables = room(where.get(s));
        StringBuilder us = new StringBuilder("US");
        StringBuilder sm = new StringBuilder("SM");
        StringBuilder isplay = new StringBuilder("ISPLAY");
        StringBuilder se = new StringBuilder("SE");
        for (Table t : tables) {
            us.append('|').append(t.limit);
            sm.append('|').append(t.bet);
            isplay.append('|').append(t.playing ? 1 : 0);
            se.append('|').append(t.count());
        }
        s.send(us.toString());
        s.send(sm.toString());
        s.send(isplay.toString());
        s.send(se.toString());
    }

    /** A table with players and a free seat first, else an empty one; the client learns its number from "CHAT|/n". */
    private void findTable(Session s, Table[] tables) throws IOException {
        Table found = null;
        for (Table t : tables) {
            if (open(s, t) && (found == null || found.count() == 0 && t.count() > 0)) {
                found = t;
            }
        }
        if (found == null) {
            s.send("AF|");
            return;
        }
        join(s, found);
        s.send("CHAT|/" + found.index + "|" + found.seatOf(s));
    }

    /** Free to sit at: not playing, a seat under the limit, and money for five times the bet. */
    private static boolean open(Session s, Table t) {
        return !t.playing && t.count() < t.limit && s.account.money >= t.bet * 5;
    }

    /** A refused seat gets the lobby again (the client shows "table full or not enough money"). */
    private void join(Session s, Table t) throws IOException {
        if (!open(s, t)) {
            lobby(s);
            return;
        }
        int seat = t.seatOf(null);
        t.seats[seat] = s;
        t.ready[seat] = false;
        s.table = t;
        if (t.master < 0) {
            t.master = seat;
        }
        toSeats(t, false);
    }

    /** Everyone seated gets the waiting room again, and MA when the master changed; a client gone is skipped. */
    private void toSeats(Table t, boolean masterChanged) {
        for (Session other : t.seats) {
            if (other != null) {
                try {
                    sendTable(other, t);
                    if (masterChanged) {
                        other.send("MA|");
                    }
                } catch (IOException e) {
                    StandInServer.log("   " + other.label() + " " + e.getMessage());
                }
            }
        }
    }

    /** The waiting room as one client needs it: seats, money, avatars and ready flags. */
    private void sendTable(Session s, Table t) throws IOException {
        s.send(seats(t));
        StringBuilder mo = new StringBuilder("MO");
        StringBuilder info = new StringBuilder("INFO");
        for (int i = 0; i < 8; i++) {
            Account a = i < t.seats.length && t.seats[i] != null ? t.seats[i].account : null;
            mo.append('|').append(a == null ? 0 : a.money);
            if (a != null) {
                info.append('|').append(i).append('|').append(a.sex).append('|').append(a.hair).append('|')
                        .append(a.clothes).append('|').append(a.hat).append('|').append(a.exp);
            }
        }
        s.send(mo.toString());
        s.send(info.toString());
        s.send(readyFlags(t));
    }

    /** RO|bet|name per seat (empty when free)|master seat|the seat that begins, counted from 1. */
    private static String seats(Table t) {
        StringBuilder b = new StringBuilder("RO|").append(t.bet);
        for (Session s : t.seats) {
            b.append('|').append(s == null ? "" : s.account.name);
        }
        return b.append('|').append(t.master).append('|').append(t.master + 1).toString();
    }

    private static String readyFlags(Table t) {
        StringBuilder b = new StringBuilder("RE");
        for (int i = 0; i < t.seats.length; i++) {
            b.append('|').append(t.ready[i] ? 1 : 0);
        }
        return b.toString();
    }

    /**
     * Leaving (RRO, kicked, or gone): the seat is freed, the first seat left takes the master's
     * place, and the others get the seats again; MA and the rest only outside a round (the game
     * canvases know RO and RE only, Ba cây's not MA).
     */
    private void leave(Session s, Table t) throws IOException {
        int seat = t.seatOf(s);
        t.seats[seat] = null;
        t.ready[seat] = false;
        s.table = null;
        if (t.count() == 0) {
            t.master = -1;
            t.bet = 100;
            t.limit = t.seats.length;
            t.playing = false;
            t.round = null;
            return;
        }
        boolean masterLeft = t.master == seat;
        if (masterLeft) {
            t.master = 0;
            while (t.seats[t.master] == null) {
                t.master++;
            }
        }
        if (t.playing) {
            t.sendAll(seats(t));
            t.sendAll(readyFlags(t));
            Games.left(t, seat);
            return;
        }
        toSeats(t, masterLeft && t.gameId != 1);
    }

    /** The master's RE|1 starts the round when two or more sit and all the others are ready; others toggle ready. */
    private void ready(Session s, Table t, boolean on) throws IOException {
        int seat = t.seatOf(s);
        if (t.playing) {
            s.send(readyFlags(t));
            return;
        }
        if (seat != t.master) {
            t.ready[seat] = on;
            t.sendAll(readyFlags(t));
            return;
        }
        boolean all = t.count() >= 2;
        for (int i = 0; i < t.seats.length; i++) {
            if (i != seat && t.seats[i] != null && !t.ready[i]) {
                all = false;
            }
        }
        if (!on || !all) {
            s.send(readyFlags(t));
            return;
        }
        t.playing = true;
        for (int i = 0; i < t.ready.length; i++) {
            t.ready[i] = false;
        }
        StandInServer.log("   round starts at table " + t.index + " of room " + t.room + ", game " + t.gameId);
        // the room's lobby hears of it on its ticker
        for (Map.Entry<Session, int[]> e : where.entrySet()) {
            if (e.getValue()[0] == t.gameId && e.getValue()[1] == t.room && e.getKey().table == null) {
                try {
                    e.getKey().send("MEMORY|Bàn " + (t.index + 1) + " bắt đầu ván mới, cược " + t.bet + "G");
                } catch (IOException gone) {
                }
            }
        }
        Games.start(t);
    }

    /** A new bet needs the master's money for five times it; the others must say ready again. */
    private void setBet(Session s, Table t, int bet) throws IOException {
        if (bet <= 0 || s.account.money < bet * 5) {
            s.send("MS|" + t.bet);
            return;
        }
        t.bet = bet;
        for (int i = 0; i < t.ready.length; i++) {
            t.ready[i] = false;
        }
        t.sendAll("MS|" + bet);
        t.sendAll(readyFlags(t));
    }

    /** The kicked client is told (KICK) and, outside Ba cây (whose canvas sends RRO itself), sent to the lobby. */
    private void kick(Table t, String name) throws IOException {
        for (Session other : t.seats) {
            if (other != null && other.account.name.equals(name) && other != t.seats[t.master]) {
                leave(other, t);
                other.send("KICK|");
                if (t.gameId != 1) {
                    lobby(other);
                }
                return;
            }
        }
    }
}
