// Stand-in game server: an account it was told of, with what the client shows of it.
package server;

import java.util.ArrayList;
import java.util.List;

public class Account {

    public static final int ROOMS = 6;
    public static final int TABLES = 32;

    public final String name;
    public String pass;
    public int sex;
    public int money = 50000;
    public int hair;
    public int clothes;
    public int hat;
    public int exp;
    public int win;
    public int lose;
    public int quit;
    public final List<String> friends = new ArrayList<String>();
    /** The hair and clothes bought in the avatar shop (item indices), and mail kept while offline. */
    public final List<Integer> hairBox = new ArrayList<Integer>();
    public final List<Integer> clothesBox = new ArrayList<Integer>();
    public final List<String> mail = new ArrayList<String>();

    Account(String name, String pass, int sex) {
        this.name = name;
        this.pass = pass;
        this.sex = sex;
    }
}
