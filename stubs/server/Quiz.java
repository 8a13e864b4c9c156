// Stand-in game server: a round of the quiz Ai là triệu phú on a table. Fifteen questions are
// drawn, in the file's order, from the stand-in's own question file (questions.txt beside this
// file, on the classpath or read from stubs/server/ under the working directory). Each question
// goes to the table (MILI) once every player still in has answered the one before; answers (AS),
// stops (SG) and helps (HELP) are judged against its right letter. When nobody is in any more, the
// players who are out pay the bet to the ones who reached the highest level (none if that is 0).
package server;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Quiz {

    static final int QUESTIONS = 15;
    /** LO tells the client these: the record price, and the divisor of the bet that a help costs. */
    static final int RECORD_PRICE = 1000;
    static final int HELP = 10;
    /** The best level each account registered (HS). */
    static final Map<String, Integer> records = new HashMap<String, Integer>();

    private static List<String[]> all;
    private static final Random random = new Random();

    /** One round: the questions drawn and where each seat stands. */
    static class Round {
        final String[][] questions;
        int current;
        /** Still answering: seated at the start, not wrong, not stopped, not finished. */
        final boolean[] in = new boolean[4];
        final boolean[] answered = new boolean[4];
        /** Questions passed, or the level kept (5 or 10 after a wrong answer, the stop level). */
        final int[] level = new int[4];
        /** Set when nobody is in: each seat's money change. */
        int[] delta;

        Round(String[][] questions) {
            this.questions = questions;
        }

        String right(int q) {
            return questions[q < 0 || q >= QUESTIONS ? current : q][5];
        }
    }

    static void start(Table t) throws IOException {
        Round r = new Round(draw());
        t.round = r;
        t.playing = true;
        for (int i = 0; i < 4; i++) {
            r.in[i] = t.seats[i] != null;
        }
        StringBuilder money = new StringBuilder("MO");
        for (int i = 0; i < 8; i++) {
            Session s = i < t.seats.length ? t.seats[i] : null;
            money.append('|').append(s == null ? 0 : s.account.money);
        }
        t.sendAll(money.toString());
        sendQuestion(t, r);
    }

    static boolean handle(Table t, Session s, int seat, String[] w) throws IOException {
        if (!(t.round instanceof Round)) {
            return false;
        }
        Round r = (Round) t.round;
        String cmd = w[0];
        if (cmd.equals("AS")) {
            int q = StandInServer.num(w[3]);
            if (q == r.current && r.in[seat] && !r.answered[seat]) {
                r.answered[seat] = true;
                if (w[2].equals(r.right(q))) {
                    r.level[seat] = q + 1;
                    r.in[seat] = q + 1 < QUESTIONS;
                } else {
                    r.level[seat] = q >= 10 ? 10 : q >= 5 ? 5 : 0;
                    r.in[seat] = false;
                }
            }
            t.sendAll("AS|" + seat + "|" + w[2] + "|" + q + "|" + r.right(q));
            advance(t, r);
        } else if (cmd.equals("SG")) {
            int level = Math.min(StandInServer.num(w[2]), QUESTIONS);
            r.in[seat] = false;
            r.level[seat] = level;
            // The client reads the letter only when the level is its current question.
            t.sendAll("SG|" + seat + "|" + level + "|" + r.right(level));
            advance(t, r);
        } else if (cmd.equals("HELP")) {
            s.send("HELP|" + r.right(r.current));
            int fee = t.bet / HELP;
            if (fee > 0) {
                s.account.money -= fee;
                t.sendAll("CM|" + seat + "|" + -fee);
            }
        } else if (cmd.equals("MIFN")) {
            if (r.delta != null) {
                for (int i = 0; i < 4; i++) {
                    if (r.delta[i] != 0) {
                        s.send("CM|" + i + "|" + r.delta[i]);
                    }
                }
            }
            s.send("FNMI|");
        } else if (cmd.equals("HS")) {
            int level = StandInServer.num(w[1]);
            if (s.account.money >= RECORD_PRICE && level > 0) {
                s.account.money -= RECORD_PRICE;
                Integer best = records.get(s.account.name);
                if (best == null || best < level) {
                    records.put(s.account.name, level);
                }
                s.send("CM|" + -RECORD_PRICE);
            }
        } else if (!cmd.equals("GQ")) {
            return false;
        }
        return true;
    }

    /** A seat emptied during the round: that player is out, and may have been the one awaited. */
    static void left(Table t, int seat) throws IOException {
        if (t.round instanceof Round && seat < 4) {
            ((Round) t.round).in[seat] = false;
            advance(t, (Round) t.round);
        }
    }

    /** The next question once every seated player still in has answered; the money once none is in. */
    private static void advance(Table t, Round r) throws IOException {
        boolean anyIn = false;
        for (int i = 0; i < 4; i++) {
            if (t.seats[i] != null && r.in[i]) {
                anyIn = true;
                if (!r.answered[i]) {
                    return;
                }
            }
        }
        if (anyIn) {
            r.current++;
            r.answered[0] = r.answered[1] = r.answered[2] = r.answered[3] = false;
            sendQuestion(t, r);
        } else if (r.delta == null) {
            settle(t, r);
        }
    }

    private static void settle(Table t, Round r) {
        r.delta = new int[4];
        int best = 0;
        int winners = 0;
        for (int i = 0; i < 4; i++) {
            if (t.seats[i] != null && r.level[i] > best) {
                best = r.level[i];
            }
        }
        for (int i = 0; i < 4; i++) {
            if (t.seats[i] != null && best > 0) {
                if (r.level[i] == best) {
                    winners++;
                } else {
                    r.delta[i] = -Math.min(t.bet, t.seats[i].account.money);
                }
            }
        }
        int pot = 0;
        for (int i = 0; i < 4; i++) {
            pot -= r.delta[i];
        }
        for (int i = 0; i < 4; i++) {
            if (t.seats[i] != null) {
                if (best > 0 && r.level[i] == best) {
                    r.delta[i] = pot / winners;
                }
                t.seats[i].account.money += r.delta[i];
                if (r.level[i] == QUESTIONS) {
                    t.seats[i].account.exp += 100;
                }
            }
        }
        t.playing = false;
    }

    private static void sendQuestion(Table t, Round r) throws IOException {
        String[] q = r.questions[r.current];
        t.sendAll("MILI|" + q[0] + "|" + q[1] + "|" + q[2] + "|" + q[3] + "|" + q[4] + "|" + r.current);
    }

    /** Fifteen questions of the file, at random, kept in the file's order (easiest first). */
    static synchronized String[][] draw() throws IOException {
        if (all == null) {
            all = read();
        }
        String[][] drawn = new String[QUESTIONS][];
        int n = 0;
        for (int i = 0; i < all.size() && n < QUESTIONS; i++) {
            if (random.nextInt(all.size() - i) < QUESTIONS - n) {
                drawn[n++] = all.get(i);
            }
        }
        return drawn;
    }

    private static List<String[]> read() throws IOException {
        InputStream in = Quiz.class.getResourceAsStream("questions.txt");
        if (in == null) {
            in = new FileInputStream("stubs/server/questions.txt");
        }
        List<String[]> list = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\\|");
                if (!line.startsWith("#") && f.length == 6) {
                    list.add(f);
                }
            }
        } finally {
            reader.close();
        }
        if (list.size() < QUESTIONS) {
            throw new IOException("questions.txt holds " + list.size() + " questions, " + QUESTIONS + " needed");
        }
        return list;
    }
}
