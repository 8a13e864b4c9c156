/*
 * Maps text to one-byte codes through a 256-entry table and draws, centres and measures byte
 * slices with one small plain system font. Callers encode a string into a byte array, then pass an
 * offset and length to the draw and width methods, which decode through the same table. The table
 * and font are shared static state that cinitclone fills and clears empties.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The program's text drawer: strings are encoded one byte a character (VISCII, so the
 * Vietnamese letters fit in a byte) and drawn back with the system font.
 */
public final class TextRenderer {

    // colours 0..10: 2 selected, 3 normal (on dark screens and on the white selected row), 9 soft
    // keys; 0 and 8 are light (their lines sit on dark boxes)
    private static final int[] PALETTE = {0xFFFFFF, 0xFFFFFF, 0xFFCC00, 0x00AAFF, 0xFF0000, 0x00CC00,
            0x0066FF, 0xFFFF00, 0xFFFFFF, 0xFFFFFF, 0x333333};
    /**
     * Paired by position with LOW_CODES: the i-th character here takes the i-th code there, so
     * both must keep the same length.
     */
    private static final String LOW = "\u1eb2\u1eb4\u1eaa\u1ef6\u1ef8\u1ef4";
    private static final int[] LOW_CODES = {2, 5, 6, 20, 25, 30};
    /**
     * Exactly 128 characters, one for each code from 128 to 255 in order; cinitclone copies all
     * 128, so a shorter string would throw there.
     */
    private static final String HIGH = ""
            + "\u1ea0\u1eae\u1eb0\u1eb6\u1ea4\u1ea6\u1ea8\u1eac\u1ebc\u1eb8\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6\u1ed0"
            + "\u1ed2\u1ed4\u1ed6\u1ed8\u1ee2\u1eda\u1edc\u1ede\u1eca\u1ece\u1ecc\u1ec8\u1ee6\u0168\u1ee4\u1ef2"
            + "\u00d5\u1eaf\u1eb1\u1eb7\u1ea5\u1ea7\u1ea9\u1ead\u1ebd\u1eb9\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u1ed1"
            + "\u1ed3\u1ed5\u1ed7\u1ee0\u01a0\u1ed9\u1edd\u1edf\u1ecb\u1ef0\u1ee8\u1eea\u1eec\u01a1\u1edb\u01af"
            + "\u00c0\u00c1\u00c2\u00c3\u1ea2\u0102\u1eb3\u1eb5\u00c8\u00c9\u00ca\u1eba\u00cc\u00cd\u0128\u1ef3"
            + "\u0110\u1ee9\u00d2\u00d3\u00d4\u1ea1\u1ef7\u1eeb\u1eed\u00d9\u00da\u1ef9\u1ef5\u00dd\u1ee1\u01b0"
            + "\u00e0\u00e1\u00e2\u00e3\u1ea3\u0103\u1eef\u1eab\u00e8\u00e9\u00ea\u1ebb\u00ec\u00ed\u0129\u1ec9"
            + "\u0111\u1ef1\u00f2\u00f3\u00f4\u00f5\u1ecf\u1ecd\u1ee5\u00f9\u00fa\u0169\u1ee7\u00fd\u1ee3\u1eee";
    private static char[] chars;
    private static Font font;

    static {
        Static.regClass(1);
        cinitclone();
    }

    /**
     * Builds the table in three passes, later ones overwriting earlier: codes 0..127 map to
     * themselves, the six LOW_CODES are replaced, and 128..255 come from HIGH. After the
     * overwrite, the characters with values 2, 5, 6, 20, 25 and 30 have no code.
     */
    public static void cinitclone() {
        chars = new char[256];
        for (int i = 0; i < 128; i++) {
            chars[i] = (char) i;
        }
        for (int i = 0; i < LOW_CODES.length; i++) {
            chars[LOW_CODES[i]] = LOW.charAt(i);
        }
        HIGH.getChars(0, 128, chars, 128);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * After this, encode, decode, drawing and measuring throw a NullPointerException until
     * cinitclone runs again.
     */
    public static void clears() {
        chars = null;
        font = null;
    }

    /**
     * Only the first min(text length, out length) bytes are written, and the rest of out keeps its
     * old contents. Each character is searched from code 0 up, and an unmapped one becomes '?'.
     * For example, 'A' is stored as 65, and code 200 is stored as the byte -56.
     */
    public static void encode(String text, byte[] out) {
        for (int i = 0; i < text.length() && i < out.length; i++) {
            out[i] = (byte) '?';
            for (int code = 0; code < 256; code++) {
                if (chars[code] == text.charAt(i)) {
                    out[i] = (byte) code;
                    break;
                }
            }
        }
    }

    private static String decode(byte[] data, int off, int len) {
        char[] text = new char[len];
        for (int i = 0; i < len; i++) {
            // The 0xFF mask undoes the sign of bytes above 127, so -56 becomes 200 again and the
            // lookup stays inside 0..255.
            text[i] = chars[data[off + i] & 0xFF];
        }
        return new String(text);
    }

    public static void drawText(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) {
        // The colour is put back after, as drawing glyphs leaves it (the shapes drawn next use it).
        int previous = g.getColor();
        g.setFont(font);
        // Values 0..10 pick a palette entry, and any other value, including a negative one, is
        // used as a raw RGB colour.
        g.setColor(color >= 0 && color < PALETTE.length ? PALETTE[color] : color);
        g.drawString(decode(data, off, len), x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(previous);
    }

    public static void drawTextCentered(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) {
        // Shifts x left by half the decoded width using integer division, so x marks the text's
        // centre: a width of 37 at x 120 starts the text at 102.
        drawText(g, data, off, len, style, color, x - textWidth(data, off, len, style) / 2, y);
    }

    public static int textWidth(byte[] data, int off, int len, byte style) {
        return font.stringWidth(decode(data, off, len));
    }

    public static int charWidth(byte code, byte style) {
        return font.charWidth(chars[code & 0xFF]);
    }

    /**
     * Each component must be 0..255 or its bits spill into the next field; (255, 0, 128, 255)
     * gives 0xFF0080FF.
     */
    public static int rgb(int a, int r, int g, int b) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The border is drawn after the fill so its outline stays on top of the filled area.
     */
    public static void drawBox(Graphics g, int fill, int border, int x, int y, int w, int h, int arcW, int arcH) {
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, arcW, arcH);
        g.setColor(border);
        g.drawRoundRect(x, y, w, h, arcW, arcH);
    }

    // the names the screens call these under

    public static void toBytes(String text, byte[] out) { encode(text, out); }

    public static void drawString(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawText(g, data, off, len, style, color, x, y); }

    public static void drawTextAt(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawText(g, data, off, len, style, color, x, y); }

    public static void drawStringCentered(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawTextCentered(g, data, off, len, style, color, x, y); }

    public static void drawCentered(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawTextCentered(g, data, off, len, style, color, x, y); }

    public static void drawCenteredText(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawTextCentered(g, data, off, len, style, color, x, y); }

    public static void drawTextAligned(Graphics g, byte[] data, int off, int len, byte style, int color, int x, int y) { drawTextCentered(g, data, off, len, style, color, x, y); }

    public static int stringWidth(byte[] data, int off, int len, byte style) { return textWidth(data, off, len, style); }

    public static int charsWidth(byte[] data, int off, int len, byte style) { return textWidth(data, off, len, style); }

    public static int measureText(byte[] data, int off, int len, byte style) { return textWidth(data, off, len, style); }

    public static int measure(byte[] data, int off, int len, byte style) { return textWidth(data, off, len, style); }
}
