/*
 * Ends the MIDlet after login the way the phone would, then waits until the server has received a
 * Q message from the account and the emulator no longer runs that MIDlet instance.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void sendsQuitWhenThePhoneEndsTheMidletThenEnds() throws Exception {
        Harness.server().addAccount("adgjm", "adgjm", 0);
        final Choibai app = Harness.start();
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        MIDletBridge.getMIDletAccess().destroyApp(true);
        MIDletBridge.notifyDestroyed();
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return Harness.log.indexOf("<- adgjm Q|") >= 0 && MIDletBridge.getCurrentMIDlet() != app;
            }
        });
    }
}
