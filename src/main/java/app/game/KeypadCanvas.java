/*
 * Turns raw key codes into characters, choosing once at construction between multi-tap
 * phone-keypad entry and direct full-keyboard mapping. handleKey sets keyChar, the character
 * currently selected. A background thread started by the constructor polls every 50 ms and, after
 * 500 ms without a press, copies keyChar into pendingChar and resets the tap state, so the next
 * press starts a new cycle. The static per-key tables are filled by cinitclone when the class
 * loads and are dropped by clears. Multi-tap handling reads them, so they must be set while it
 * runs. Nothing is drawn.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Canvas;

public final class KeypadCanvas extends Canvas implements Runnable {
    /**
     * Counts 50 ms polling ticks; every 100th tick, about 5 s, forces a garbage collection.
     */
    private int tickCount;
    private long currentTime = 0;
    /**
     * Time of the last multi-tap press, or -1 when no tap cycle is active.
     */
    private long keySince;
    /**
     * Key code of the current tap cycle; -1 means none, so the next press always starts a new
     * cycle.
     */
    private int lastKey;
    /**
     * Index into the current key's table, raised on each repeated press and wrapped by the table
     * length.
     */
    private int keyHold;
    public boolean multiTap;
    public char pendingChar;
    public char keyChar;
    private Font font = null;
    /**
     * Multi-tap tables: each holds the characters one key cycles through, with its digit last in
     * most of them.
     */
    private static char[] key1Chars;
    private static char[] key2Chars;
    private static char[] key3Chars;
    private static char[] key4Chars;
    private static char[] key5Chars;
    private static char[] key6Chars;
    private static char[] key0Chars;
    private static char[] starChars;
    private static char[] hashChars;
    private static char[] key7Chars;
    private static char[] key8Chars;
    private static char[] key9Chars;

    static {
        Static.regClass(2);
        // Fills the tables once when the class loads.
        cinitclone();
    }

    public KeypadCanvas() {
        this.tickCount = 0;

        // MIDP constants for the system face, plain style and small size.
        this.font = Font.getFont(0, 0, 8);
        this.font.getHeight();
        this.keySince = -1;
        this.keyHold = -1;
        this.lastKey = -1;
        try {
            for (int i = 65; i < 91; i++) {
                getKeyName(i);
            }
            // Digit keys without game actions indicate a full keyboard; otherwise use multi-tap input
            if (getGameAction(48) == 0 && getGameAction(49) == 0 && getGameAction(50) == 0 && getGameAction(51) == 0 && getGameAction(52) == 0 && getGameAction(53) == 0 && getGameAction(54) == 0 && getGameAction(55) == 0 && getGameAction(56) == 0 && getGameAction(57) == 0) {
                this.multiTap = false;
            } else {
                this.multiTap = true;
            }
        } catch (Exception e2) {
            this.multiTap = true;
        }
        // Starts the polling thread, which loops for the life of the process.
        new Thread(this).start();
    }

    /**
     * In multi-tap mode, repeated presses of one key step through its table. For example, code 50
     * pressed four times quickly gives 'a', 'b', 'c', '2', and a fifth press wraps 4 % 4 = 0 back
     * to 'a'. Otherwise the code is looked up directly.
     */
    public final void handleKey(int keyCode) {
        if (this.multiTap) {
            this.keySince = System.currentTimeMillis();
            // A different key starts a new cycle at index 0; the 500 ms reset sets lastKey to -1,
            // so the first press after a pause does this too.
            if (keyCode != this.lastKey) {
                this.keyHold = 0;
                this.lastKey = keyCode;
                this.pendingChar = 'a';
            } else {
                this.keyHold++;
            }
            switch (keyCode) {
                case 35:
                    this.keyHold %= hashChars.length;
                    this.keyChar = hashChars[this.keyHold];
                    return;
                case 42:
                    this.keyHold %= starChars.length;
                    this.keyChar = starChars[this.keyHold];
                    return;
                case 48:
                    this.keyHold %= key0Chars.length;
                    this.keyChar = key0Chars[this.keyHold];
                    return;
                case 49:
                    this.keyHold %= key1Chars.length;
                    this.keyChar = key1Chars[this.keyHold];
                    return;
                case 50:
                    this.keyHold %= key2Chars.length;
                    this.keyChar = key2Chars[this.keyHold];
                    return;
                case 51:
                    this.keyHold %= key3Chars.length;
                    this.keyChar = key3Chars[this.keyHold];
                    return;
                case 52:
                    this.keyHold %= key4Chars.length;
                    this.keyChar = key4Chars[this.keyHold];
                    return;
                case 53:
                    this.keyHold %= key5Chars.length;
                    this.keyChar = key5Chars[this.keyHold];
                    return;
                case 54:
                    this.keyHold %= key6Chars.length;
                    this.keyChar = key6Chars[this.keyHold];
                    return;
                case 55:
                    this.keyHold %= key7Chars.length;
                    this.keyChar = key7Chars[this.keyHold];
                    return;
                case 56:
                    this.keyHold %= key8Chars.length;
                    this.keyChar = key8Chars[this.keyHold];
                    return;
                case 57:
                    this.keyHold %= key9Chars.length;
                    this.keyChar = key9Chars[this.keyHold];
                    return;
                // An unmapped key still restarts the timer and cycle but leaves keyChar unchanged.
                default:
                    return;
            }
        } else {
            // Parallel to keyCodes: keyChars[i] is the character for keyCodes[i]. Most codes are
            // the ASCII value of their own character. The last six (10, 47 and four negative
            // codes) all map to '|'.
            char[] keyChars = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '.', ' ', '@', '?', '\"', '(', ')', '1', '2', '3', '*', '+', '=', '4', '5', '6', '#', '-', '7', '8', '9', '0', ';', ':', '!', '|', '|', '|', '|', '|', '|'};
            int[] keyCodes = {113, 119, 101, 114, 116, 121, 117, 105, 111, 112, 97, 115, 100, 102, 103, 104, 106, 107, 108, 122, 120, 99, 118, 98, 110, 109, 44, 46, 32, 64, 63, 34, 40, 41, 49, 50, 51, 42, 43, 61, 52, 53, 54, 35, 45, 55, 56, 57, 48, 59, 58, 33, 10, 47, -53, -55, -50, -54};
            // '|' is the result when no code matches.
            this.keyChar = '|';
            this.pendingChar = '|';
            // Linear scan; the first matching code wins.
            for (int i = 0; i < keyCodes.length; i++) {
                if (keyCode == keyCodes[i]) {
                    this.keyChar = keyChars[i];
                    this.pendingChar = this.keyChar;
                    return;
                }
            }
        }
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.currentTime = System.currentTimeMillis();
            // Commit the current character after 500 ms without a key press
            if (this.currentTime - this.keySince > 500) {
                // When keySince is -1, as in full-keyboard mode or between cycles, this test holds
                // on every tick, so pendingChar keeps following keyChar.
                this.pendingChar = this.keyChar;
                // Clearing the cycle state makes the next press begin at the first character of
                // its key.
                this.keySince = -1;
                this.keyHold = -1;
                this.lastKey = -1;
            }
            this.tickCount++;
            if (this.tickCount % 100 == 0) {
                Runtime.getRuntime().gc();
            }
        }
    }

    /**
     * Draws nothing; the canvas is used only for key handling.
     */
    protected final void paint(Graphics g) {
    }

    /**
     * Rebuilds every table. Lengths range from 2 (keys 0 and star) to 5 (keys 7 and 9), and
     * handleKey wraps by each length.
     */
    public static void cinitclone() {
        char[] oneKey = new char[4];
        oneKey[0] = '.';
        oneKey[1] = '?';
        oneKey[2] = '!';
        oneKey[3] = '1';
        key1Chars = oneKey;
        char[] twoKey = new char[4];
        twoKey[0] = 'a';
        twoKey[1] = 'b';
        twoKey[2] = 'c';
        twoKey[3] = '2';
        key2Chars = twoKey;
        char[] threeKey = new char[4];
        threeKey[0] = 'd';
        threeKey[1] = 'e';
        threeKey[2] = 'f';
        threeKey[3] = '3';
        key3Chars = threeKey;
        char[] fourKey = new char[4];
        fourKey[0] = 'g';
        fourKey[1] = 'h';
        fourKey[2] = 'i';
        fourKey[3] = '4';
        key4Chars = fourKey;
        char[] fiveKey = new char[4];
        fiveKey[0] = 'j';
        fiveKey[1] = 'k';
        fiveKey[2] = 'l';
        fiveKey[3] = '5';
        key5Chars = fiveKey;
        char[] sixKey = new char[4];
        sixKey[0] = 'm';
        sixKey[1] = 'n';
        sixKey[2] = 'o';
        sixKey[3] = '6';
        key6Chars = sixKey;
        char[] sevenKey = new char[5];
        sevenKey[0] = 'p';
        sevenKey[1] = 'q';
        sevenKey[2] = 'r';
        sevenKey[3] = 's';
        sevenKey[4] = '7';
        key7Chars = sevenKey;
        char[] eightKey = new char[4];
        eightKey[0] = 't';
        eightKey[1] = 'u';
        eightKey[2] = 'v';
        eightKey[3] = '8';
        key8Chars = eightKey;
        char[] nineKey = new char[5];
        nineKey[0] = 'w';
        nineKey[1] = 'x';
        nineKey[2] = 'y';
        nineKey[3] = 'z';
        nineKey[4] = '9';
        key9Chars = nineKey;
        char[] zeroKey = new char[2];
        zeroKey[0] = ' ';
        zeroKey[1] = '0';
        key0Chars = zeroKey;
        char[] starKey = new char[2];
        starKey[0] = '*';
        starKey[1] = '.';
        starChars = starKey;
        char[] hashKey = new char[3];
        hashKey[0] = '#';
        hashKey[1] = '-';
        hashKey[2] = '+';
        hashChars = hashKey;
    }

    /**
     * After this, cinitclone must run again before a multi-tap key press can read the tables.
     */
    public static void clears() {
        key1Chars = null;
        key2Chars = null;
        key3Chars = null;
        key4Chars = null;
        key5Chars = null;
        key6Chars = null;
        key0Chars = null;
        starChars = null;
        hashChars = null;
        key7Chars = null;
        key8Chars = null;
        key9Chars = null;
    }
}
