// Stand-in game server: the commands of the city screen and the avatar shop.
package server;

import java.io.IOException;

public class City implements StandInServer.Handler {

    private final StandInServer server;

    City(StandInServer server) {
        this.server = server;
    }

    public boolean handle(Session s, String[] w) throws IOException {
        return false;
    }

    public void left(Session s) throws IOException {
    }
}
