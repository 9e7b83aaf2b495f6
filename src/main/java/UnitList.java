import java.util.Vector;

/**
 * The ordered units of one side; in GameCanvas.unitList index 0 is the player's commander.
 */
public class UnitList {

	private Vector units = new Vector();

	final void add(Object unit) {
		units.addElement(unit);
	}

	final Object get(int index) {
		return units.elementAt(index);
	}

	final int size() {
		return units.size();
	}

	final void set(Object unit, int index) {
		units.setElementAt(unit, index);
	}
}
