/*
 * Builds a country selector from a semicolon-separated file in which each line gives a code, a
 * name and an optional favourite flag. Valid rows become entries after a leading "no country" row.
 * Rows flagged Y also become items of a right-click quick-pick menu. The chosen code is cached in
 * value by the action listener. setValue and the menu items write value and select the matching
 * entry. requery reloads the file and resets the cached code to empty.
 */
package gui.element.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import gui.element.JxPopupMenu;
import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import de.obbevo.util.Nvl;

public class CountryComboBox extends JxComboBox {

	private String value;
	private JxPopupMenu menu = new JxPopupMenu();
	
	public CountryComboBox() {
		setToolTipText("Schnellauswahl mit Rechtsklick.");
		
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					value = getSelectedItem().getValue();
				} catch (NullPointerException npe) {}
			}
		});
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (SwingUtilities.isRightMouseButton(me)) {
					me.getPoint();
					// A right click opens the popup of favourite countries at the click position
					// relative to the box.
					menu.show(CountryComboBox.this, me.getX(),me.getY());
				}
				if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {
					me.getPoint();
				}
			}
		});

		requery();
	}
	
	@Override
	public void requery() {
		try {
			removeAllItems();
			setModel(new CountryCodeModel());
			// After a reload the cached code is emptied and applied, so the box does not keep the
			// code chosen before the reload.
			value = "";
			setSelection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelection() {
		setSelectedItem(value);
	}
	
	public void setValue(String value){
		this.value = value;
		setSelection();
	}

	public String getValue() {
		return value;
	}
	
	
	/* ************ Interne Klassen *************** */

	public class CountryCodeModel extends JxComboBoxModel {

		public static final String FILE_NAME = "./cfg/countries_de_DE.csv";
		
		/**
		 * Because the code lives in a field rather than per line, a line with no tokens keeps the
		 * previous line's code; its description stays null, isEmpty throws, and the catch skips
		 * the line.
		 */
		String tmpValue = null;
		
		public CountryCodeModel() {
			
			String line;
			
			final File countryFile = new File(FILE_NAME);
			BufferedReader r = null;
			try {
				addNullRow("<Kein Land gewählt>");
				if (!countryFile.exists()) {
					log.warn("Die Ländertabelle konnte nicht geladen werden, da die Datei "+FILE_NAME+" nicht vorhanden ist.");
				} else {
					r = new BufferedReader(new FileReader(countryFile));
						// Each line is parsed on its own, and any exception only drops that line.
						while ((line = r.readLine()) != null) {
							try {
								// With returnDelims false, consecutive semicolons collapse, so an
								// empty field shifts later fields left: "DE;;Y" gives code DE,
								// description "Y" and favourite N.
								StringTokenizer st = new StringTokenizer(line, ";", false);
								String tmpDescription = null;
								String tmpFavorite = "N";
								int col=0;
								while (st.hasMoreElements()) {
									if (col == 0) {
										// Codes are upper-cased, so "de" is stored and matched as
										// "DE"; any column after the third is counted but ignored.
										tmpValue = Nvl.nvl(((String)st.nextElement()).toUpperCase(), ""); 
									} else if (col == 1) {
										tmpDescription = Nvl.nvl((String)st.nextElement(), ""); 
									} else if (col == 2) {
										tmpFavorite = Nvl.nvl((String)st.nextElement(), "N");
									}
									col++;
								}
								
								// The header row is skipped by its code CODE, compared in any
								// case, along with rows lacking a code or description; a line
								// holding only a code leaves the description null and ends in the
								// catch.
								if (!(tmpValue.isEmpty()) && !(tmpValue.equalsIgnoreCase("CODE")) && !(tmpDescription.isEmpty()))
									addElement(new JxComboBoxModelValue(tmpValue, tmpDescription));
								
								if ((tmpFavorite.equalsIgnoreCase("Y")) && !(tmpValue.isEmpty()) && !(tmpValue.equalsIgnoreCase("CODE")) && !(tmpDescription.isEmpty())) {
									// Only rows flagged Y, in any case, get a quick-pick item; its
									// listener holds this line's code and selects it when the item
									// is chosen.
									JMenuItem menuItem = menu.CreateMenuItem(tmpValue, tmpDescription, ' ', null, null);
									menuItem.addActionListener(new CountryMenuItemActionListener(new String(tmpValue)));
								}
							} catch (Exception e) {
								// ignore => Exceptions wegen HeaderLines etc. pp.
							}
						}
					}
					
					
			} catch (Exception e) {
				// A missing file is only warned about, while read errors are logged; either way
				// the model keeps the null row and all rows read so far.
				log.error(e.getMessage(), e);
			} finally {
				if (r != null) {
					try {
						r.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
	
	/**
	 * Selects a fixed country code when its menu item is chosen, going through setValue so the
	 * cached code and the selection change together.
	 */
	public class CountryMenuItemActionListener implements ActionListener {
		
		private String actionValue;

		public CountryMenuItemActionListener(String actionValue) {
			this.actionValue = actionValue;
		}
		
		public void actionPerformed(ActionEvent ae) {
			setValue(actionValue);
		}
			
	}
}
