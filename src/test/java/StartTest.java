import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheLoginScreenWithTheAccountSavedAtTheLastLogin() throws Exception {
        Harness.server().addAccount("adgjm", "adgjm", 0);
        final Choibai app = Harness.start();
        assertTrue(Harness.current() instanceof LoginScreen);
        // Before any login, the saved account is empty.
        assertEquals("", app.loginUser);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        // The login is saved as one pipe-separated record, and the login screen's user is read
        // back from it.
        assertEquals("adgjm|adgjm||1|||1", app.recordStore.readLastRecord());
        Harness.key(-7);
        Harness.waitForScreen(LoginScreen.class);
        assertEquals("adgjm", app.loginUser);
        assertEquals(1, app.dataVersion);
    }
}
