// Stand-in game server: a round of the quiz Ai là triệu phú on a table.
package server;

import java.io.IOException;

public class Quiz {

    static void start(Table t) throws IOException {
    }

    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        return false;
    }
}
