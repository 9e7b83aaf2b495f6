/*
 * Stand-in for the outside activation SDK (zz.*), which can't be had here.
 * Only the members that gm2010 calls. It never activates: isActivated() answers false, show()
 * puts a plain screen saying that activation is not available, with an Exit command that ends
 * the MIDlet, and the listener is never called.
 */
package zz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class ActivationMenu {

    public ActivationMenu(boolean flag) {
    }

    public boolean isActivated() {
        return false;
    }

    public void setFirstPageColors(int foreground, int background) {
    }

    public void setSecondPageColors(int foreground, int background) {
    }

    public void setThirdPageColors(int foreground, int background) {
    }

    public void show(Displayable previous, ActivationListener listener, final MIDlet midlet) {
        Form form = new Form("Activation");
        form.append("Activation is not available.");
        final Command exit = new Command("Exit", Command.EXIT, 1);
        form.addCommand(exit);
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == exit) {
                    midlet.notifyDestroyed();
                }
            }
        });
        Display.getDisplay(midlet).setCurrent(form);
    }
}
