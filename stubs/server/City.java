// Stand-in game server: the city screen (who is there, walking, chat, kiss and fight, lottery,
// fortune teller, rankings, top-up), the avatar shop, and the social commands a client may send
// from any screen (friends, friend requests, mail, player info). Everything is computed from the
// requests and the accounts it holds.
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class City implements StandInServer.Handler {

    /** The client clears its list of users when the city opens; the others are pushed after this. */
    static final long ENTER_DELAY = 1500;
    static final int BOX_SIZE = 12;
    static final int MAILBOX = 20;
    /** A scratch card tops up 150 % of its value. */
    static final int CARD_VALUE = 10000;
    /** What the fortune teller asks (the client shows it from the LO reply). */
    static final int FORTUNE_PRICE = 100;
    static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "Át", "2"};
    static final String[] SUITS = {"bích", "tép", "rô", "cơ"};
    static final String[] CARD_SAYS = {"Công việc thuận lợi", "Tiền vào như nước", "Có tin vui từ xa",
        "Tình duyên rực rỡ"};
    static final String[] NAME_SAYS = {"Người hiền lành", "Người may mắn", "Người chăm chỉ", "Người vui vẻ",
        "Người thông minh", "Người giàu có", "Người lãng mạn", "Người kiên nhẫn", "Người tài giỏi"};

    private final StandInServer server;
    private final Random random = new Random();
    /** Friend requests not yet answered, by the name asked: a second RMF of one name hangs the client. */
    private final Map<String, Set<String>> asked = new HashMap<String, Set<String>>();
    /** Gone to the shop: the room list and lobby are left by their own commands, not by a late MV. */
    private final Set<Session> shopping = new HashSet<Session>();
    /** Whose city is open and shown to the others (each pair gets one ZO each way). */
    private final Set<Session> present = new HashSet<Session>();

    City(StandInServer server) {
        this.server = server;
    }

    public boolean handle(Session s, String[] w) throws IOException {
        String cmd = w[0];
        Account a = s.account;
        if (cmd.equals("LO")) {
            for (String m : a.mail) {
                s.send("MSG|" + m);
            }
            a.mail.clear();
            asked.remove(a.name);
            later(s);
            return false;
        } else if (cmd.equals("GA")) {
            leave(s);
            return false;
        } else if (cmd.equals("RGA")) {
            later(s);
            return false;
        } else if (cmd.equals("MV") && w.length > 3) {
            s.x = StandInServer.num(w[1]);
            s.y = StandInServer.num(w[2]);
            s.dir = StandInServer.num(w[3]);
            if (!back(s)) {
                toCity(s, "MV|" + s.x + "|" + s.y + "|" + s.dir + "|" + a.name);
            }
        } else if (cmd.equals("COM") && w.length > 1) {
            back(s);
            toCity(s, "COM|" + a.name + "|" + w[1]);
        } else if ((cmd.equals("KISS") || cmd.equals("DOKILL")) && w.length > 2 && server.accounts.containsKey(w[2])) {
            back(s);
            a.exp++;
            toCity(null, cmd + "|" + a.name + "|" + w[2]);
        } else if (cmd.equals("ERROR")) {
            StandInServer.log("   bug report from " + a.name + ": " + (w.length > 1 ? w[1] : ""));
        } else if (cmd.equals("LOTO") && w.length > 2) {
            lottery(s, StandInServer.num(w[1]), StandInServer.num(w[2]));
        } else if (cmd.equals("BB") && w.length > 1) {
            fortune(s, StandInServer.num(w[1]));
        } else if (cmd.equals("LF")) {
            s.send(friends(a));
        } else if (cmd.equals("MF") && w.length > 1) {
            askFriend(s, server.accounts.get(w[1]));
        } else if (cmd.equals("RMF")) {
            if (w.length > 2 && StandInServer.num(w[1]) == 1 && asked.containsKey(a.name)
                    && asked.get(a.name).remove(w[2]) && server.accounts.containsKey(w[2])) {
                a.friends.add(w[2]);
                server.accounts.get(w[2]).friends.add(a.name);
            }
            if (StandInServer.num(w[1]) == 1) {
                s.send(friends(a));
            }
        } else if (cmd.equals("DF") && w.length > 1) {
            a.friends.remove(w[1]);
            if (server.accounts.containsKey(w[1])) {
                server.accounts.get(w[1]).friends.remove(a.name);
            }
            s.send(friends(a));
        } else if (cmd.equals("SMS") && w.length > 2) {
            mail(s, server.accounts.get(w[1]), w[2]);
        } else if (cmd.equals("I")) {
            Account b = w.length > 1 ? server.accounts.get(w[1]) : null;
            s.send(b == null ? "I|0|0|0|0|0|0|0" : "I|" + b.exp / 100 + "|" + b.exp + "|" + b.money + "|" + b.win + "|"
                    + b.lose + "|" + b.quit + "|0");
        } else if (cmd.equals("TP") || cmd.equals("TR") || cmd.equals("MITL") || cmd.equals("MITS")
                || cmd.equals("TPHOM") || cmd.equals("TTLEN") || cmd.equals("TBACAY")) {
            s.send(ranking(cmd));
        } else if (cmd.equals("RQSMS")) {
            // name|price|gold (both in thousands)|kind (0 SMS, 1..3 card carriers)|SMS number|syntax
            s.send("INFOSMS|SMS|15|10|0|8700|YOCI_IN|MOBI|10|15|1|0|x|VINA|10|15|2|0|x|Viettel|10|15|3|0|x");
        } else if (cmd.equals("SMSCODE") && w.length > 3) {
            // Unpaid unless a test set cardsPay; then a code is 12 or more digits, and Viettel (kind 3)
            // also needs the serial.
            if (server.cardsPay && w[2].matches("[0-9]{12,}") && (StandInServer.num(w[1]) != 3 || w[3].length() > 0)) {
                a.money += CARD_VALUE * 3 / 2;
                s.send("SMSCODE|0|" + CARD_VALUE * 3 / 2 + "|" + a.money);
            } else {
                s.send("SMSCODE|1");
            }
        } else if (cmd.equals("SHOP")) {
            leave(s);
            s.inCity = false;
            shopping.add(s);
            s.send("SHOP|" + prices() + "|" + prices() + "|" + prices());
        } else if (cmd.equals("BUY") && w.length > 2) {
            buy(s, StandInServer.num(w[1]), StandInServer.num(w[2]));
        } else if (cmd.equals("BOX")) {
            box(s);
        } else if ((cmd.equals("BOXH") || cmd.equals("BOXC")) && w.length > 1) {
            List<Integer> box = cmd.equals("BOXH") ? a.hairBox : a.clothesBox;
            int item = StandInServer.num(w[1]);
            if (box.contains(item)) {
                wear(a, cmd.equals("BOXH") ? 0 : 1, item);
            }
            s.send("BUY|" + a.money + "|" + (cmd.equals("BOXH") ? "0|" + a.hair : "1|" + a.clothes));
        } else if ((cmd.equals("DELH") || cmd.equals("DELC")) && w.length > 1) {
            List<Integer> box = cmd.equals("DELH") ? a.hairBox : a.clothesBox;
            int slot = StandInServer.num(w[1]);
            if (slot >= 0 && slot < box.size()) {
                box.remove(slot);
            }
            box(s);
        } else {
            return false;
        }
        return true;
    }

    public void left(Session s) throws IOException {
        shopping.remove(s);
        leave(s);
    }

    private String zo(Session o) {
        Account a = o.account;
        return "ZO|" + a.sex + "|" + a.hair + "|" + a.clothes + "|" + a.hat + "|" + o.x + "|" + o.y + "|" + o.dir + "|"
                + a.name + "|" + a.money;
    }

    /** To every other client in the city (all of them when except is null). */
    private void toCity(Session except, String msg) throws IOException {
        for (Session o : present) {
            if (o != except) {
                o.send(msg);
            }
        }
    }

    /** The city opened on s: it gets those present, and they get it. */
    private void enter(Session s) throws IOException {
        s.inCity = true;
        if (!present.add(s)) {
            return;
        }
        for (Session o : present) {
            if (o != s) {
                s.send(zo(o));
                o.send(zo(s));
            }
        }
    }

    /** Once the client's city has opened (it clears its user list then), unless it left meanwhile. */
    private void later(final Session s) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(ENTER_DELAY);
                    synchronized (server) {
                        if (server.sessions.contains(s) && s.inCity) {
                            enter(s);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The shop's exit sends nothing: a city command from a client gone to the shop means it is back. */
    private boolean back(Session s) throws IOException {
        if (present.contains(s) || s.table != null || !shopping.remove(s)) {
            return false;
        }
        enter(s);
        return true;
    }

    private void leave(Session s) throws IOException {
        if (present.remove(s)) {
            toCity(s, "LZ|" + s.account.name);
        }
    }

    private void lottery(Session s, int number, int bet) throws IOException {
        Account a = s.account;
        if (bet <= 0 || bet > a.money) {
            s.send("NOTICE|Không đủ tiền mua vé " + bet + "G");
            return;
        }
        int draw = random.nextInt(100);
        int delta = (draw == number ? 70 * bet : 0) - bet;
        a.money += delta;
        s.send("CM|" + delta);
        s.send("NOTICE|Vé " + number / 10 + number % 10 + ", kết quả " + draw / 10 + draw % 10
                + (delta > 0 ? ": thắng " + delta + "G" : ": mất " + bet + "G"));
    }

    /** 1..52 is a drawn card, rank * 4 + suit + 1; 53..61 the fortune of a name. */
    private void fortune(Session s, int n) throws IOException {
        if (s.account.money < FORTUNE_PRICE) {
            s.send("NOTICE|Không đủ tiền xem bói " + FORTUNE_PRICE + "G");
            return;
        }
        s.account.money -= FORTUNE_PRICE;
        s.send("CM|" + -FORTUNE_PRICE);
        if (n >= 1 && n <= 52) {
            s.send("BB|Lá bài của bạn: " + RANKS[(n - 1) / 4 % 13] + " " + SUITS[(n - 1) % 4]);
            s.send("BB1|" + CARD_SAYS[(n - 1) % 4]);
        } else {
            s.send("BB|" + NAME_SAYS[Math.abs(n - 53) % NAME_SAYS.length]);
            s.send("BB1|" + NAME_SAYS[Math.abs(n - 53) % NAME_SAYS.length]);
        }
    }

    private boolean online(Account a) {
        for (Session o : server.sessions) {
            if (o.account == a) {
                return true;
            }
        }
        return false;
    }

    private String friends(Account a) {
        StringBuilder b = new StringBuilder("LF|");
        for (String name : a.friends) {
            Account f = server.accounts.get(name);
            if (f != null) {
                b.append(name).append('|').append(f.sex).append('|').append(f.hair).append('|').append(f.clothes)
                        .append('|').append(f.hat).append('|').append(online(f) ? 1 : 0).append('|');
            }
        }
        return b.toString();
    }

    private void askFriend(Session s, Account b) throws IOException {
        Account a = s.account;
        if (b == null || b == a || a.friends.contains(b.name)) {
            s.send("MF|0");
            return;
        }
        s.send("MF|1");
        if (!asked.containsKey(b.name)) {
            asked.put(b.name, new HashSet<String>());
        }
        if (asked.get(b.name).add(a.name)) {
            for (Session o : server.sessions) {
                if (o.account == b) {
                    o.send("RMF|" + a.name);
                }
            }
        }
    }

    private void mail(Session s, Account to, String text) throws IOException {
        if (to == null) {
            return;
        }
        if (online(to)) {
            for (Session o : server.sessions) {
                if (o.account == to) {
                    o.send("MSG|" + s.account.name + "|" + text);
                }
            }
        } else if (to.mail.size() >= MAILBOX) {
            s.send("SMS|");
        } else {
            to.mail.add(s.account.name + "|" + text);
        }
    }

    /** The best ten accounts by what the list ranks; never empty (an empty list hangs the client). */
    private String ranking(final String cmd) {
        List<Account> all = new ArrayList<Account>(server.accounts.values());
        Collections.sort(all, new Comparator<Account>() {
            public int compare(Account x, Account y) {
                return rankValue(cmd, y) - rankValue(cmd, x);
            }
        });
        StringBuilder b = new StringBuilder(cmd);
        for (int i = 0; i < all.size() && i < 10; i++) {
            Account a = all.get(i);
            b.append('|').append(a.name).append('|').append(a.sex).append('|').append(a.hair).append('|').append(a.clothes)
                    .append('|').append(a.hat).append('|').append(rankValue(cmd, a));
        }
        return b.toString();
    }

    static int rankValue(String cmd, Account a) {
        if (cmd.equals("TP")) {
            return a.exp;
        } else if (cmd.equals("TR")) {
            return a.money;
        } else if (cmd.equals("MITL") || cmd.equals("MITS")) {
            Integer best = Quiz.records.get(a.name);
            return best == null ? 0 : best;
        }
        return a.win;
    }

    /** Item i costs i * i * 7 thousand: the first is free, the last more than a new account holds. */
    static int price(int i) {
        return i * i * 7;
    }

    private static String prices() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Avatars.ITEMS; i++) {
            b.append(i == 0 ? "" : "|").append(price(i));
        }
        return b.toString();
    }

    /** kind 0 hair, 1 clothes; what is in the box is worn again for nothing. */
    private void buy(Session s, int kind, int item) throws IOException {
        Account a = s.account;
        List<Integer> box = kind == 0 ? a.hairBox : a.clothesBox;
        if (kind < 0 || kind > 1 || item < 0 || item >= Avatars.ITEMS) {
            return;
        }
        if (!box.contains(item)) {
            if (a.money < price(item) * 1000 || box.size() >= BOX_SIZE) {
                s.send("BUY|" + a.money + "|" + kind + "|" + (kind == 0 ? a.hair : a.clothes));
                s.send("NOTICE|" + (box.size() >= BOX_SIZE ? "Tủ đồ đã đầy" : "Bạn không có đủ tiền"));
                return;
            }
            a.money -= price(item) * 1000;
            box.add(item);
        }
        wear(a, kind, item);
        s.send("BUY|" + a.money + "|" + kind + "|" + item);
    }

    private static void wear(Account a, int kind, int item) {
        if (kind == 0) {
            a.hair = item;
        } else {
            a.clothes = item;
        }
    }

    private void box(Session s) throws IOException {
        s.send("BOXH|" + join(s.account.hairBox));
        s.send("BOXC|" + join(s.account.clothesBox));
    }

    private static String join(List<Integer> items) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            b.append(i == 0 ? "" : "|").append(items.get(i));
        }
        return b.toString();
    }
}
