/*
 * Starts the client against the test server and checks what the login screen remembers. A first
 * login saves a record, and the login screen shown again afterwards is filled from it. A record
 * store that cannot be opened must read as no record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class StartTest {

    @Test
    public void showsTheLoginScreenWithTheAccountSavedAtTheLastLogin() throws Exception {
        Harness.server().addAccount("adgjm", "adgjm", 0);
        final Choibai app = Harness.start();
        assertTrue(Harness.current() instanceof LoginScreen);
        // No record exists yet, so no user name is filled in.
        assertEquals("", app.loginUser);
        Harness.key(-2);
        Harness.key(-2);
        Harness.key(-5);
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        // The saved record holds the name and the password.
        assertEquals("adgjm|adgjm||1|||1", app.recordStore.readLastRecord());
        Harness.key(-7);
        Harness.waitForScreen(LoginScreen.class);
        // The login screen shown again reads the name and the data version back from the record.
        assertEquals("adgjm", app.loginUser);
        assertEquals(1, app.dataVersion);
        // a store that can't be opened reads as one that isn't open
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException(name);
            }
        });
        assertEquals(null, new RecordManager("Choibai").readLastRecord());
    }
}
