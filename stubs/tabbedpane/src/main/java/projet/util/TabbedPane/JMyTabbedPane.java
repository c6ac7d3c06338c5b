/*
 * Stand-in for the outside helper projet.util.TabbedPane.JMyTabbedPane, which no registry serves.
 * Written from its callers in 001_gui: a JTabbedPane whose tabs the user may reorder by dragging.
 */
package projet.util.TabbedPane;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * JTabbedPane, dessen Reiter sich (wenn erlaubt) per Drag and Drop umsortieren lassen. Der
 * verschobene Reiter wird danach ausgewählt, so dass ChangeListener die neue Reihenfolge sehen.
 */
public class JMyTabbedPane extends JTabbedPane {

	private int dragIndex = -1;

	/**
	 * @param dragEnabled true: Reiter können mit der Maus verschoben werden
	 */
	public JMyTabbedPane(boolean dragEnabled) {
		super();
		if (dragEnabled) {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					dragIndex = indexAtLocation(e.getX(), e.getY());
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					int target = indexAtLocation(e.getX(), e.getY());
					if (dragIndex >= 0 && target >= 0 && target != dragIndex) {
						moveTab(dragIndex, target);
					}
					dragIndex = -1;
				}
			});
		}
	}

	/**
	 * Verschiebt den Reiter from an die Position to und wählt ihn aus.
	 */
	public void moveTab(int from, int to) {
		Component comp = getComponentAt(from);
		String title = getTitleAt(from);
		Icon icon = getIconAt(from);
		String tip = getToolTipTextAt(from);
		boolean enabled = isEnabledAt(from);

		removeTabAt(from);
		insertTab(title, icon, comp, tip, to);
		setEnabledAt(to, enabled);
		setSelectedIndex(to);
	}
}
