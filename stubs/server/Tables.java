// Stand-in game server: the commands of the room list, the lobby, the tables and their games.
package server;

import java.io.IOException;

public class Tables implements StandInServer.Handler {

    private final StandInServer server;

    Tables(StandInServer server) {
        this.server = server;
    }

    public boolean handle(Session s, String[] w) throws IOException {
        return false;
    }

    public void left(Session s) throws IOException {
    }
}
