import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A round of Ai là triệu phú (QuizGameCanvas) against a socket peer, from the first
 * question to the table again: chat, an answer by keys, the next question, the peer's stop, a wrong
 * answer, the end (MIFN, FNMI, the bet paid) and CTMI.
 */
public class QuizTest {

    @Test
    public void aRoundFromTheFirstQuestionBackToTheTable() throws Exception {
        final Choibai app = Harness.start();
        Harness.Peer peer = TienLenTest.sit(app, 282, "3");
        Harness.waitForScreen(QuizGameCanvas.class);
        final QuizGameCanvas c = (QuizGameCanvas) Harness.current();
        assertEquals("MILI|", PhomTest.nth(peer, "MILI|", 1).substring(0, 5));
        TienLenTest.state(c, "state", 0);
        Harness.type("dad");
        Harness.key(-5);
        peer.await("CHAT|dad|1");
        // the peer learns the right letter from a help and gives it; so does the app, by keys
        peer.send("HELP|");
        // The peer's HELP reply holds the right letter after "HELP|".
        String right = peer.await("HELP|").substring(5);
        peer.send("AS|0|" + right + "|0");
        QuizRulesTest.answer(c, right);
        peer.await("AS|1|" + right + "|0|" + right);
        // The second MILI ends in "|1", following the app's right answer.
        assertTrue(PhomTest.nth(peer, "MILI|", 2).endsWith("|1"));
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.curQuestion == 1 && ((Integer) Harness.field(c, "state")).intValue() == 0;
            }
        });
        // the peer stops at the second question; the app answers it wrong and is out too
        peer.send("SG|0|1");
        // The SG reply ends with the right letter, so the other one of A and B is wrong.
        String wrong = peer.await("SG|0|1|").endsWith("A") ? "B" : "A";
        QuizRulesTest.answer(c, wrong);
        // both out: the app ranks the seats, the server pays the peer the app's bet and ends the round
        TienLenTest.state(c, "state", 6);
        assertTrue(Harness.log.indexOf("<- adgjm MIFN|0|1|4|4|") >= 0);
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The app loses its bet: 50000 - 100 = 49900.
                return app.money == 49900;
            }
        });
        Harness.key(-5);
        Harness.waitForScreen(GameCanvas.class);
        assertTrue(Harness.log.indexOf("<- adgjm CTMI|") >= 0);
    }
}
