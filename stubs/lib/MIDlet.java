// Stand-in for the outside porting layer over MIDP: the MIDlet base that Choibai extends.
package lib;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
