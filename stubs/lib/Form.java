// Stand-in for the outside porting layer over MIDP: the Form of the text input screen.
package lib;

public class Form extends javax.microedition.lcdui.Form {

    public Form(String title) {
        super(title);
    }
}
