/*
 * Keeps one class-wide list of registered integers that every instance shares and hands to the
 * Stack superclass, and dispatches static calls to three classes by index.
 */
import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {

    private static Vector staticvector = new Vector();

    public Static() {
        super(staticvector);
    }

    /**
     * Appends to the shared list, so instances created before and after see it; duplicates are
     * kept.
     */
    public static void regClass(int i) {
        staticvector.addElement(new Integer(i));
    }

    public final void cinitclones(int which) {
        // Indexes 0, 1 and 2 map to Choibai, TextRenderer and MultiTapCanvas, as in clears; other
        // values do nothing.
        switch (which) {
            case 0:
                Choibai.cinitclone();
                break;
            case 1:
                TextRenderer.cinitclone();
                break;
            case 2:
                MultiTapCanvas.cinitclone();
                break;
        }
    }

    public final void clears(int which) {
        switch (which) {
            case 0:
                Choibai.clears();
                break;
            case 1:
                TextRenderer.clears();
                break;
            case 2:
                MultiTapCanvas.clears();
                break;
        }
    }
}
