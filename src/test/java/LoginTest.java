/*
 * Logs in with a wrong password and then with the right one against the harness server. The first
 * try leaves LoginScreen up with the refusal notice, and the second reaches GameScreen2 with the
 * account's money.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {

    @Test
    public void refusesAWrongPasswordThenLogsInToTheCity() throws Exception {
        // The account has to exist on the server before the app starts, because both logins below
        // are checked against it.
        Harness.server().addAccount("adgjm", "adgjm", 1);
        final Choibai app = Harness.start();
        Harness.login("adgjm", "ptwmj");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.notice.equals("Sai tài khoản hoặc mật khẩu");
            }
        });
        assertTrue(Harness.current() instanceof LoginScreen);
        Harness.key(-5);
        Harness.login("adgjm", "adgjm");
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.current() instanceof GameScreen2;
            }
        });
        assertEquals(50000, app.money);
    }
}
