/*
 * Shows the rows rejected by the data import in a table built from ImportErrorListModel; the
 * constructor and each requery create a fresh model and reapply the column layout to it.
 */
package gui.element.list;

import data.model.list.ImportErrorListModel;

import gui.element.list.common.ListTable;

/**
 * DataImporter Error List
 * 
 */
public class ImportErrorList extends ListTable {

	public ImportErrorList() {
		requery();
	}

	@Override
	public void requery() {

		// The layout below follows each new model, so it has to be reapplied after every setModel
		// call.
		setModel(new ImportErrorListModel());

		// ROWID and the error message stay hidden; the row number is fixed at 50 px and the raw
		// line gets 400 px.
		hideColumn("ROWID");
		hideColumn("Fehlermeldung");

		getColumn("Zeile Nr.").setPreferredWidth(50);
		getColumn("Zeile Nr.").setMinWidth(50);
		getColumn("Zeile Nr.").setMaxWidth(50);
		getColumn("Zeile Nr.").setCellRenderer(new NumberRenderer());

		getColumn("Zeile").setPreferredWidth(400);
	}

	@Override
	public void close() {

	}
}
