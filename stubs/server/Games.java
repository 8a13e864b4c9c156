// Stand-in game server: hands a table's round to the game played there.
package server;

import java.io.IOException;

public class Games {

    /** The master's RE|1 starts a round on the table. */
    static void start(Table t) throws IOException {
        switch (t.gameId) {
            case 0:
                Phom.start(t);
                break;
            case 1:
                BaCay.start(t);
                break;
            case 3:
                Quiz.start(t);
                break;
            default:
                TienLen.start(t);
        }
    }

    /** A seat emptied during the round (RRO, kick, gone); the quiz waits on every seat still in. */
    static void left(Table t, int seat) throws IOException {
        if (t.gameId == 3) {
            Quiz.left(t, seat);
        }
        if (t.gameId == 0) {
            Phom.left(t, seat);
        }
    }

    /** A command of a seated client that the table itself does not answer; false if no game's. */
    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        switch (t.gameId) {
            case 0:
                return Phom.handle(t, s, seat, w);
            case 1:
                return BaCay.handle(t, s, seat, w);
            case 3:
                return Quiz.handle(t, s, seat, w);
            default:
                return TienLen.handle(t, s, seat, w);
        }
    }
}
