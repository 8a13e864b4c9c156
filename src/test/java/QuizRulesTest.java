import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules QuizGameCanvas holds, called on its own methods in a round against a socket peer (seat
 * 0; the app is seat 1): the 50/50 help, the answer timer running out, the prize ladder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizRulesTest {

    /**
     * One round is shared by all four tests. The a/b/c/d prefixes fix their order, because each
     * relies on the state the previous one leaves.
     */
    static Choibai app;
    static Harness.Peer peer;
    static QuizGameCanvas c;

    @BeforeClass
    public static void round() throws Exception {
        app = Harness.start();
        peer = TienLenTest.sit(app, 282, "3");
        Harness.waitForScreen(QuizGameCanvas.class);
        c = (QuizGameCanvas) Harness.current();
        TienLenTest.state(c, "state", 0);
    }

    /** Moves the highlight to the letter with the down key. */
    static void select(QuizGameCanvas c, String letter) throws Exception {
        int from = ((Integer) Harness.field(c, "selectedAnswer")).intValue();
        // Letters A to D map to 0 to 3. Each down key moves the highlight one step and wraps after
        // D.
        for (int i = from; i != letter.charAt(0) - 'A'; i = (i + 1) % 4) {
            Harness.key(-2);
        }
    }

    static void answer(QuizGameCanvas c, String letter) throws Exception {
        select(c, letter);
        Harness.key(-5);
    }

    static int count(String s) {
        // Pattern.quote makes the "|" literal. The -1 keeps trailing empty pieces, so the count is
        // exact even when the log ends with s.
        return Harness.log.toString().split(java.util.regex.Pattern.quote(s), -1).length - 1;
    }

    /** 50/50 blanks two wrong answers and keeps the right one; it costs bet / help and is used once. */
    @Test
    public void aFiftyFiftyKeepsTheRightAnswer() throws Exception {
        Harness.key(-6);
        Harness.key(-5);
        final String[][] cases = {app.caseA, app.caseB, app.caseC, app.caseD};
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                int blank = 0;
                for (int i = 0; i < 4; i++) {
                    blank += cases[i][0].length() == 0 ? 1 : 0;
                }
                // Bet 100 over the help divisor 10 gives 50000 - 10 = 49990.
                return blank == 2 && app.money == 50000 - 100 / 10;
            }
        });
        assertTrue(cases[app.truecase.charAt(0) - 'A'][0].length() > 0);
        Harness.key(-6);
        Harness.key(-5);
        // Gives a second HELP time to be sent, so the count below shows the help was used only
        // once.
        Thread.sleep(300);
        assertEquals(1, count("<- adgjm HELP|"));
    }

    /** When the countdown (50 ticks of 500 ms, here called by hand) runs out, the highlighted answer is sent. */
    @Test
    public void bTheTimerRunningOutSendsTheHighlightedAnswer() throws Exception {
        ((java.util.Timer) Harness.field(c, "ticker")).cancel();
        String right = app.truecase;
        // The peer answers first, so the round can resolve once the app's answer is in.
        peer.send("AS|0|" + right + "|0");
        select(c, right);
        while (((Integer) Harness.field(c, "idleTicks")).intValue() < 49) {
            c.onTimerTick();
        }
        assertEquals(0, ((Integer) Harness.field(c, "state")).intValue());
        c.onTimerTick();
        // The 50th tick sends the highlighted answer.
        assertEquals(2, ((Integer) Harness.field(c, "state")).intValue());
        peer.await("AS|1|" + right + "|0|" + right);
    }

    /**
     * After the reveal the prize level follows the question for the players still in; a wrong
     * answer from the 6th question on keeps the 5th rung (1000$), which the app tells the server.
     */
    @Test
    public void cTheLadderFollowsTheQuestionsAndKeepsTheMilestone() throws Exception {
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() throws Exception {
                return app.curQuestion == 1 && ((Integer) Harness.field(c, "state")).intValue() == 0;
            }
        });
        int[] ladder = (int[]) Harness.field(c, "prizeLadder");
        assertEquals(100, ladder[((int[]) Harness.field(c, "playerLevel"))[1]]);
        // Question index 7 is past the 5th rung. Seat 1's answer there is wrong, which takes it
        // out.
        app.caseA[7] = app.caseB[7] = app.caseC[7] = app.caseD[7] = "";
        app.curQuestion = 7;
        app.trueCase[7] = "A";
        ((int[][]) Harness.field(c, "playerAnswers"))[0][7] = 1;
        ((int[][]) Harness.field(c, "playerAnswers"))[1][7] = 2;
        Method resolve = QuizGameCanvas.class.getDeclaredMethod("resolveRound");
        resolve.setAccessible(true);
        assertTrue((Boolean) resolve.invoke(c));
        assertEquals(0, ((int[]) Harness.field(c, "playerActive"))[1]);
        final int[] reached = (int[]) Harness.field(c, "playerLevelReached");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return reached[1] == 5;
            }
        });
        assertEquals(1000, ladder[reached[1]]);
        assertTrue(Harness.log.indexOf("<- adgjm SG|1|5") >= 0);
    }

    /** A question is cut into lines narrower than the screen, also inside a word too long for one line. */
    @Test(timeout = 10000)
    public void dALongQuestionIsCutToTheWidth() throws Exception {
        // The 50 W's form one word wider than the screen, so it must be cut inside the word. The
        // timeout guards against the cut never ending.
        app.question[app.curQuestion] = "Ai WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW x";
        Method split = QuizGameCanvas.class.getDeclaredMethod("splitQuestionLines");
        split.setAccessible(true);
        split.invoke(c);
        String[] lines = (String[]) Harness.field(c, "questionLines");
        int count = ((Integer) Harness.field(c, "questionLineCount")).intValue();
        String all = "";
        for (int i = 0; i < count; i++) {
            byte[] b = new byte[lines[i].length()];
            TextRenderer.encode(lines[i], b);
            assertTrue(lines[i], TextRenderer.textWidth(b, 0, b.length, (byte) 0) < c.getWidth() - 20);
            all += lines[i];
        }
        // All 50 W's survive the cut.
        assertEquals(50, all.split("W", -1).length - 1);
    }
}
