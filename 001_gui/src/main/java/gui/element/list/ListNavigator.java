/*
 * Wraps a JxTable in a panel with first/previous/next/last buttons and a read-only field that
 * collects digits typed into the table. setTable must be called once before use: it registers the
 * key listener, builds the button bar and places the table inside a scroll pane. Each digit key
 * appends to the field and calls search(), which selects and centres the rows whose cell in the
 * search column equals the collected text. Backspace shortens the text and searches again.
 */
package gui.element.list;

import gui.element.button.JxButton;
import gui.element.list.common.JxTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import de.obbevo.util.Nvl;

/**
 * List Navigator JTable Wrapper
 * <p>
 * Wraps a table with navigation buttons and a numeric key search,
 * see {@link #setTable(JxTable)}.
 */
@SuppressWarnings("serial")
public class ListNavigator extends JPanel {

	private JxTable table;
	private JScrollPane jp;
	/**
	 * Holds the digits typed so far; it is filled only by NavigatorKeyListener, since it is made
	 * non-editable in setTable.
	 */
	private JTextField searchInput = new JTextField();
	/**
	 * View column index compared by search(); defaults to the first column.
	 */
	private int SearchColumn = 0;
	private Logger logger = Logger.getLogger(getClass());

	public void setTable(final JxTable table) {
		this.table = table;
		this.table.addKeyListener(new NavigatorKeyListener());
		setLayout(new BorderLayout(0, 0));

		final ListControlButton first = new ListControlButton(new ImageIcon("./images/nav_first.gif"));
		final ListControlButton prev = new ListControlButton(new ImageIcon("./images/nav_prev.gif"));
		final ListControlButton next = new ListControlButton(new ImageIcon("./images/nav_next.gif"));
		final ListControlButton last = new ListControlButton(new ImageIcon("./images/nav_last.gif"));

		searchInput.setEditable(false);
		searchInput.setText("");
		searchInput.setFont(new java.awt.Font("Arial", Font.BOLD, 11));
		searchInput.setMargin(new java.awt.Insets(1, 2, 1, 2));
		searchInput.setHorizontalAlignment(JTextField.CENTER);

		// This SOUTH placement is replaced: the field is moved into controlInnerPanel below, and
		// controlOuterPanel later takes the SOUTH slot.
		add(searchInput, BorderLayout.SOUTH);

		first.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (table.getRowCount() > 0) {
					selectRowNum(0);
				}
			}
		});

		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int selRow = 0;
				try {
					// With no selection getSelectedRow returns -1, so prev does nothing and the
					// first row is never passed.
					selRow = table.getSelectedRow();
				} catch (Exception e) {
				}
				if (selRow > 0) {
					selectRowNum(selRow - 1);
				}
			}
		});

		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int selRow = 0;
				try {
					selRow = table.getSelectedRow();
				} catch (Exception e) {
				}
				logger.debug("selRow " + selRow);
				// With no selection selRow is -1, so next selects row 0; with 5 rows and row 4
				// selected, 4 < 4 fails and the selection stays.
				if (selRow < table.getModel().getRowCount() - 1) {
					selectRowNum(selRow + 1);
				}
			}
		});

		last.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (table.getRowCount() > 0) {
					selectRowNum(table.getRowCount() - 1);
				}
			}
		});

		JPanel controlOuterPanel = new JPanel();
		controlOuterPanel.setLayout(new BorderLayout());
		controlOuterPanel.add(first, BorderLayout.WEST);
		JPanel controlInnerPanel = new JPanel();
		controlInnerPanel.setLayout(new BorderLayout());
		controlInnerPanel.add(prev, BorderLayout.WEST);
		controlInnerPanel.add(searchInput, BorderLayout.CENTER);
		controlInnerPanel.add(next, BorderLayout.EAST);
		controlOuterPanel.add(controlInnerPanel, BorderLayout.CENTER);
		controlOuterPanel.add(last, BorderLayout.EAST);

		// The table added to CENTER here is moved into the scroll pane by addScrollPane, which
		// adds the pane without a constraint and so takes the CENTER slot.
		add(table, BorderLayout.CENTER);
		add(controlOuterPanel, BorderLayout.SOUTH);

		addScrollPane();
	}

	/**
	 * Wrapping the table in a JScrollPane takes it out of this panel, and the pane becomes the
	 * panel's centre component.
	 */
	public void addScrollPane() {
		jp = new JScrollPane(table);
		add(jp);
	}

	/**
	 * addRowSelectionInterval adds to the existing selection; under the single selection mode used
	 * by the result tables the selection model replaces it instead.
	 */
	public void selectRowNum(int rowNum) {
		table.addRowSelectionInterval(rowNum, rowNum);
		table.scrollRowToCenter(rowNum);
	}

	public void setSearchColumn(int searchColumn) {
		SearchColumn = searchColumn;
	}

	public int getSearchColumn() {
		return SearchColumn;
	}

	/**
	 * A field set here is used by search and the key listener, but the panel keeps showing
	 * whichever field was placed during setTable.
	 */
	public void setSearchInput(JTextField searchInput) {
		this.searchInput = searchInput;
	}

	public JTextField getSearchInput() {
		return searchInput;
	}

	public JTable getTable() {
		return table;
	}

	private class ListControlButton extends JxButton {
		/**
		 * @see JxButton
		 */
		public ListControlButton() {
			super();
			customize();
		}

		/**
		 * @see JxButton
		 */
		public ListControlButton(Action a) {
			super(a);
			customize();
		}

		/**
		 * @see JxButton
		 */
		public ListControlButton(Icon icon) {
			super(icon);
			customize();
		}

		/**
		 * @see JxButton
		 */
		public ListControlButton(String text) {
			super(text);
			customize();
		}

		/**
		 * @see JxButton
		 */
		public ListControlButton(String text, Icon icon) {
			super(text, icon);
			customize();
		}

		/**
		 * JxButton style
		 */
		protected void customize() {
			setFont(new java.awt.Font("Arial", Font.BOLD, 12));
			setMargin(new java.awt.Insets(0, 2, 0, 2));
		}
	}

	/**
	 * The term must match a whole cell, ignoring case: after typing 1 and 2 the term "12" selects
	 * a row holding 12 but not 120. Integer, Long and String cells are turned into text, other
	 * objects through toString, and null becomes "", which never matches because an empty term
	 * skips the loop. Every matching row is passed to selectRowNum, so with several matches the
	 * last one ends up centred.
	 */
	public void search() {
		String searchTerm = Nvl.nvl(searchInput.getText(), "");
		boolean found = false;
		if (!searchTerm.isEmpty()) {
			for (int i = 0; i < getTable().getRowCount(); i++) {
				Object cell = getTable().getValueAt(i, SearchColumn);
				String cellValue = "";
				if (cell instanceof Integer) {
					cellValue = String.valueOf((Integer) cell);
				} else if (cell instanceof Long) {
					cellValue = String.valueOf((Long) cell);
				} else if (cell instanceof String) {
					cellValue = (String) cell;
				} else if (cell != null) {
					cellValue = cell.toString();
				}
				if (cellValue.equalsIgnoreCase(searchTerm)) {
					found = true;
					selectRowNum(i);
				}
			}
		}
	}

	/**
	 * Only keyPressed acts; the main-row and numpad digit keys are handled alike.
	 */
	public class NavigatorKeyListener implements KeyListener {

		public void keyReleased(KeyEvent event) {
		};

		public void keyTyped(KeyEvent event) {
		};

		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_0 || event.getKeyCode() == KeyEvent.VK_NUMPAD0) {
				searchInput.setText(searchInput.getText() + "0");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_1 || event.getKeyCode() == KeyEvent.VK_NUMPAD1) {
				searchInput.setText(searchInput.getText() + "1");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_2 || event.getKeyCode() == KeyEvent.VK_NUMPAD2) {
				searchInput.setText(searchInput.getText() + "2");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_3 || event.getKeyCode() == KeyEvent.VK_NUMPAD3) {
				searchInput.setText(searchInput.getText() + "3");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_4 || event.getKeyCode() == KeyEvent.VK_NUMPAD4) {
				searchInput.setText(searchInput.getText() + "4");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_5 || event.getKeyCode() == KeyEvent.VK_NUMPAD5) {
				searchInput.setText(searchInput.getText() + "5");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_6 || event.getKeyCode() == KeyEvent.VK_NUMPAD6) {
				searchInput.setText(searchInput.getText() + "6");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_7 || event.getKeyCode() == KeyEvent.VK_NUMPAD7) {
				searchInput.setText(searchInput.getText() + "7");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_8 || event.getKeyCode() == KeyEvent.VK_NUMPAD8) {
				searchInput.setText(searchInput.getText() + "8");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_9 || event.getKeyCode() == KeyEvent.VK_NUMPAD9) {
				searchInput.setText(searchInput.getText() + "9");
				search();
			} else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				int length = searchInput.getText().length();
				if (length > 0) {
					searchInput.setText(searchInput.getText().substring(0, (searchInput.getText().length() - 1)));
				}
				search();
			}
		}

		;
	}
}
