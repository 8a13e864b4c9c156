/*
 * Follows avatar images from the server through the app: received at login, drawn in the city,
 * stored as records, and read back from storage on a later login without being sent again.
 * Name-ascending order makes the image-block test run second, reusing the logged-in app and its
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.Session;

/** The avatar images sent before the LO reply are shown, kept in the RMS store "Image", reloaded at the next login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AvatarImageTest {

    static Choibai app;

    @BeforeClass
    public static void logIn() throws Exception {
        app = Harness.city("adgjm");
    }

    /**
     * Counts regex matches in the server log; the -1 limit keeps trailing empty pieces, so one
     * match gives two pieces and a count of 1.
     */
    static int count(String s) {
        return Harness.log.toString().split(s, -1).length - 1;
    }

    @Test
    public void imagesAreShownKeptAndReloadedAtTheNextLogin() throws Exception {
        assertEquals(1, count("LO\\|adgjm\\|adgjm\\|0\\|"));
        assertEquals(16, count("-> adgjm image "));
        // the city draws a girl (yourSex 1) from 14 frames of her images
        assertEquals(280, app.girlhairImage[app.yourHair].getWidth());
        assertEquals(4, app.sumgirlclothes);
        final int records = app.imageStore.getEnumeration().numRecords();
        Harness.key(-7);
        Harness.waitForScreen(LoginScreen.class);
        // Emptying these arrays forces the second login to refill them from the record store.
        app.girlhairImage = new Image[50];
        app.girlclothesImage = new Image[50];
        Harness.login("adgjm", "adgjm");
        Harness.waitForScreen(GameScreen2.class);
        assertEquals(1, count("LO\\|adgjm\\|adgjm\\|1\\|"));
        // Still 16: the second login brought no new images, and the record count below stays
        // unchanged.
        assertEquals(16, count("-> adgjm image "));
        assertEquals(records, app.imageStore.getEnumeration().numRecords());
        assertEquals(4, app.sumgirlhair);
        assertNotNull(app.girlhairImage[3]);
        assertNotNull(app.girlclothesImage[app.yourClothes]);
    }

    /** (Runs after the job.) The socket reader's image block: sex, part, index, PNG, kept as a record [sex, part, index, PNG]. */
    @Test
    public void readerKeepsAnImageBlockAsAnImageAndARecord() throws Exception {
        BufferedImage image = new BufferedImage(280, 35, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final int records = app.imageStore.getEnumeration().numRecords();
        synchronized (Harness.server()) {
            for (Session s : Harness.server().sessions) {
                s.sendImage(1, 1, 7, png.toByteArray());
            }
        }
        Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
                return app.boyclothesImage[7] != null;
            }
        });
        assertEquals(280, app.boyclothesImage[7].getWidth());
        assertEquals(records + 1, app.imageStore.getEnumeration().numRecords());
        // Assumes record IDs run from 1 without gaps, so the newest record's ID is the old count
        // plus one.
        byte[] last = app.imageStore.loadRecord(records + 1);
        // Sex and part are stored as the digit characters '1', and the index as the raw byte 7,
        // ahead of the PNG, which accounts for the three extra bytes.
        assertEquals("11" + (char) 7, new String(last, 0, 3, "ISO-8859-1"));
        assertEquals(png.size() + 3, last.length);
    }
}
