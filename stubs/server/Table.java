// Stand-in game server: one table of a room, its seats and the round played on it.
package server;

import java.io.IOException;

public class Table {

    /** The client's IDgame: 0 Phỏm, 1 Ba cây, 2 Tiến lên, 3 the quiz, 4 Tiến lên miền Nam. */
    public final int gameId;
    public final int room;
    public final int index;
    /** 8 seats for Ba cây, 4 for the others; null is an empty seat. */
    public final Session[] seats;
    public final boolean[] ready;
    public int master = -1;
    public int bet = 100;
    /** How many may sit, set by the master with SU (2..4); the lobby shows it (US). */
    public int limit;
    /** Set when the master starts a round; the game clears it when its round is over. */
    public boolean playing;
    /** The state of the round, kept by the game that plays it. */
    public Object round;

    Table(int gameId, int room, int index) {
        this.gameId = gameId;
        this.room = room;
        this.index = index;
        seats = new Session[gameId == 1 ? 8 : 4];
        ready = new boolean[seats.length];
        limit = seats.length;
    }

    public int seatOf(Session s) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == s) {
                return i;
            }
        }
        return -1;
    }

    public int count() {
        int n = 0;
        for (Session s : seats) {
            if (s != null) {
                n++;
            }
        }
        return n;
    }

    /** To everyone seated; a client whose socket is gone is skipped (its session ends on its own). */
    public void sendAll(String msg) throws IOException {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null) {
                try {
                    seats[i].send(msg);
                } catch (IOException e) {
                    StandInServer.log("   " + seats[i].label() + " " + e.getMessage());
                }
            }
        }
    }
}
