// Stand-in for the outside porting layer over MIDP: a Canvas that routes paint and the keys
// to the subclasses' PAINT, leyPressed and leyReleased.
package lib;

import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {

    protected final void paint(Graphics g) {
        PAINT(g);
    }

    protected abstract void PAINT(Graphics g);

    protected final void keyPressed(int keyCode) {
        leyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        leyReleased(keyCode);
    }

    protected void leyPressed(int keyCode) {
    }

    protected void leyReleased(int keyCode) {
    }
}
