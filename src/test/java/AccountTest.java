/*
 * Drives the emulated phone through registering an account and then changing its password,
 * checking each step against what the test server stored.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import server.Account;

public class AccountTest {

    @Test
    public void registersWithGenderThenChangesThePassword() throws Exception {
        final Choibai app = Harness.start();
        Harness.key(-6);
        Harness.key(-5);
        Thread.sleep(300);
        // Multi-tap letters become digit keys: 'p' is sixth in Harness's letter list, so it is
        // sent as '2'+5, the '7' key.
        Harness.type("ptwad");
        Harness.key(-2);
        Harness.type("adgjm");
        Harness.key(-2);
        Harness.type("adgjm");
        Harness.key(-2);
        Harness.key(-4);
        Harness.pickServer();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.server.accounts.containsKey("ptwad");
            }
        });
        final Account a = Harness.server.accounts.get("ptwad");
        assertEquals(1, a.sex);
        assertEquals("adgjm", a.pass);

        Harness.key(-6);
        Harness.key(-2);
        Harness.key(-5);
        Harness.key(-2);
        Harness.key(-2);
        // Five right-soft presses, the key Harness.login presses to empty a field, come before the
        // new password is typed.
        for (int i = 0; i < 5; i++) {
            Harness.key(-7);
        }
        Harness.type("mjgda");
        Harness.pickServer();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                // The server's record and the password the app keeps for its next login must both
                // hold the new value.
                return a.pass.equals("mjgda") && app.loginPass.equals("mjgda");
            }
        });
        Harness.key(-5);
        Harness.key(-1);
        Harness.pickServer();
        Harness.waitForScreen(GameScreen2.class);
    }
}
