/*
 * Starts the emulator once, then checks that TextRenderer.encode writes one byte per character and
 * stops at the array's end. The euro sign comes out as '?'. It also checks that textWidth equals
 * the summed charWidth values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

    @BeforeClass
    public static void emulator() throws Exception {
        Harness.start();
    }

    @Test
    public void encodesOneByteACharacterVietnameseIncluded() {
        // Five bytes take only "Chơi ", and out[2] is the 'ơ'.
        byte[] out = new byte[5];
        TextRenderer.encode("Chơi bài", out);
        // stops at the array's end; every Vietnamese letter has a byte of its own
        assertEquals('C', out[0]);
        assertTrue(out[2] != '?' && out[2] != 'o');
        byte[] all = new byte[8];
        TextRenderer.encode("ĂăĐđƯưỹ€", all);
        // The first seven letters must each get a different byte.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < i; j++) {
                assertTrue(all[i] != all[j]);
            }
        }
        assertEquals('?', all[7]);
    }

    @Test
    public void widthIsTheSumOfTheCharacters() {
        // "Tiền" has four characters, so only "Tiề" fits in three bytes.
        byte[] text = new byte[3];
        TextRenderer.encode("Tiền", text);
        int sum = 0;
        for (int i = 0; i < 3; i++) {
            assertTrue(TextRenderer.charWidth(text[i], (byte) 0) > 0);
            sum += TextRenderer.charWidth(text[i], (byte) 0);
        }
        assertEquals(sum, TextRenderer.textWidth(text, 0, 3, (byte) 0));
    }
}
