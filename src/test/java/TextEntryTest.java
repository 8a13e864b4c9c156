/*
 * Starts the app, taps open a Form and puts a name with '|' and '&' into its first TextField, then
 * fires the private okCommand through reflection. It checks the stored login name. On the
 * LoginScreen that follows, it types by multi-tap and checks the password.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class TextEntryTest {

    @Test
    public void typesInTheFormTextBoxAndByMultiTap() throws Exception {
        Choibai app = Harness.start();
        Harness.display().pointerPressed(120, 147);
        Harness.display().pointerReleased(120, 147);
        Harness.waitForScreen(Form.class);
        Form form = (Form) Harness.current();
        ((TextField) form.get(0)).setString("An|Ha&X");
        // okCommand is private, so it is read by reflection and delivered through the display as
        // if the user had chosen it.
        Field ok = Choibai.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        Harness.display().commandAction((Command) ok.get(app), form);
        Harness.waitForScreen(LoginScreen.class);
        // the separators of the protocol are replaced and the name lower-cased
        assertEquals("anahaax", app.loginUser);

        Harness.key(-2);
        // 2 = a; 2,2 = b within the multi-tap time; 0 = space
        Harness.type("2");
        Harness.key('2');
        Harness.key('2');
        // The pause lets the pending letter commit, so '0' starts a new character.
        Thread.sleep(600);
        Harness.key('0');
        Thread.sleep(600);
        assertEquals("ab ", app.loginPass);
        assertTrue(Harness.current() instanceof LoginScreen);
    }
}
