/*
 * Base table for team-class lists whose first column holds the class name; it reads and restores
 * multi-row selections by that name.
 */
package gui.element.list.common;

import global.Globals;

import java.util.ArrayList;

public abstract class CommonTeamClassList extends JxTable {

	protected Globals globals = Globals.getInstance();

	public ArrayList<String> getSelectedTeamClasses() {
		final ArrayList<String> selectedClasses = new ArrayList<String>();
		// Every row is checked in view order, and the result is empty when nothing is selected.
		for (int i = 0; i < this.getRowCount(); i++) {
			if (this.isSelectedRow(i)) {
				selectedClasses.add((String) this.getValueAt(i, 0));
			}
		}
		return selectedClasses;
	}

	public void setSelectedTeamClasses(final ArrayList<String> teamClasses) {

		if (this.getRowCount() > 0) {
			for (int i = 0; i < this.getRowCount(); i++) {
				final String tc = (String) this.getValueAt(i, 0);
				for (int c = 0; c < teamClasses.size(); c++) {
					// Names match case-insensitively. Each match is added to the existing
					// selection rather than replacing it, and names with no matching row are
					// ignored.
					if (tc.equalsIgnoreCase(teamClasses.get(c))) {
						this.addRowSelectionInterval(i, i);
					}
				}
			}
		}
	}

	private boolean isSelectedRow(final int row) {
		final int[] rows = this.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			if (row == rows[i]) {
				return true;
			}
		}
		return false;
	}

	public void setSelection() {

	}

	@Override
	public void close() {

	}
}
