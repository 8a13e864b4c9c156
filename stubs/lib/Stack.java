// Stand-in for the outside porting layer: the base of Static, which keeps the registered classes
// and runs their cinitclone and clears.
package lib;

import java.util.Vector;

public abstract class Stack {

    private final Vector classes;

    protected Stack(Vector classes) {
        this.classes = classes;
    }

    public abstract void cinitclones(int which);

    public abstract void clears(int which);
}
