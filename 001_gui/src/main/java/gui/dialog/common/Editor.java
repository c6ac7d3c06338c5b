package gui.dialog.common;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.element.JxPopupMenu;
import gui.element.LabeledTextField;
import gui.element.common.LabeledTextInput;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Dialog for inserting and editing data.
 **/
public abstract class Editor extends JxDialog
	implements ContainerListener, KeyListener {
	
	// Logger.
	protected transient Logger log = Logger.getLogger(getClass());

	// Parent frame.
	protected transient Requeryable parent = null;

	// Parameter for editing.
	protected Parameter parameter;

	// Component that gets the focus.
	private Component focusTarget;

	// Flag for closed component.
	private boolean isClosed;

	// Context menu for debug information.
	private JxPopupMenu menu;

	/**
	 * Empty default constructor.
	 */
	public Editor() {
		// Passes an empty title, a null parent and a null parameter. The dialog is modal and is
		// shown at once, so this call blocks until it is closed.
		this(null, null, "", true, true);
	}

	/**
	 * Default constructor.
	 */
	public Editor(Requeryable parent) {
		this(parent, null, "", true, true);
	}

	/**
	 * Default constructor.
	 */
	public Editor(Requeryable parent, Parameter parameter) {
		this(parent, parameter, "", true, true);
	}

	/**
	 * Default constructor.
	 */
	public Editor(Requeryable parent, Parameter parameter, String title) {
		this(parent, parameter, title, true, true);
	}

	/**
	 * Default constructor.
	 */
	public Editor(
		Requeryable parent,
		Parameter parameter,
		String title,
		boolean modal,
		boolean visible) {
		// The JxDialog constructor calls initDialog(), which Editor overrides. That runs before
		// Editor's field initializers, so initDialog() must not use log or parent.
		super(title, modal);
		this.setLogger();
		this.parent = parent;
		this.parameter = parameter;
		this.isClosed = false;
		
		// Runs after parent and parameter are assigned, so customize() in a subclass can read
		// both.
		customize();
		
		// Kept last because, for a modal dialog, setVisible(true) blocks until the dialog closes.
		// Any code placed after it would run only then.
		this.setVisible(visible);
	}

	/**
	 * Method for setting the logger.
	 */
	protected abstract void setLogger();

	/**
	 * Method for getting the name of the class.
	 * This is needed for debugging.
	 * @return The name of the class.
	 */
	public String getClassName() {
		return this.getClass().getName();
	}

	/**
	 * Method for adding a key listener to everything.
	 */
	public void componentAdded(ContainerEvent e) {
		// Components added later also get the key and container listeners, so Enter and Escape
		// work from any nested field.
		this.addKeyAndContainerListenerRecursively(e.getChild());
	}

	/**
	 * Does nothing.
	 */
	public void componentRemoved(ContainerEvent e) {
	}

	/**
	 * Method for key listening.
	 */
	public void keyTyped(KeyEvent e) {}

	/**
	 * Method for key listening.
	 */
	public void keyReleased(KeyEvent e) {}

	/**
	 * Method for key listening.
	 */
	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_ESCAPE) {
			// The isClosed guard stops a key event that arrives after dispose() from calling the
			// handlers again.
			if (!this.isClosed) this.handleCancel();
		} else if (
			code == KeyEvent.VK_ENTER
				&& this.getFocusOwner() != null) {
			// Enter inside a JTextArea is left to insert a line break. Enter with no focus owner
			// does nothing here.
			if (!(this.getFocusOwner() instanceof JTextArea) && !this.isClosed) {
				this.handleOk();
			}
		}
	}

	/**
	 * Method for adding a key listener.
	 */
	private void addKeyAndContainerListenerRecursively(Component c) {
		// Registers this dialog on every component in the tree, because key events go to the
		// focused component, not to the window.
		c.addKeyListener(this);
		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.addContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				addKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}

	/**
	 * Method for setting the component that gets the
	 * focus.
	 * @param component The component.
	 */
	public void setFocus(Component component) {
		// Every call adds another window listener. All of them read this one field, so each
		// activation focuses the most recently set target.
		this.focusTarget = component;
		this.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				focusTarget.requestFocusInWindow();
			}
		});
	}

	/**
	 * Method for deal with click on the "save" or "query" button.
	 */
	public abstract void handleSave();

	/**
	 * Method for deal with click on the "cancel" button.
	 */
	public abstract void handleCancel();

	/**
	 * Method for adding a debug listener.
	 */
	private void addDebugListener() {
		// The menu opens only when the root logger level equals DEBUG exactly. Finer levels do not
		// count.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Check if right mouse button was pressed.
				if ((SwingUtilities.isRightMouseButton(e))
					&& Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
					// show menu on mousepointers position
					showContextMenu(e.getX(), e.getY());
				}
			}
		});
	
		// Add menu item to menu.
		JMenuItem debug = menu.CreateMenuItem("DEBUG_INFO", "DebugInformationen", ' ', null,null);
		debug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(
					Editor.this,
					Editor.this.getClassName(),
					"Debug: Klasse",
					JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Method for displaying a context menu.
	 * @param posx X position where menu is displayed.
	 * @param posy Y Position where menu is displayed.
	 * @return The context menu.
	 */
	private JxPopupMenu showContextMenu(int posx, int posy) {
		menu.show(this, posx, posy);
		return menu;
	}
	
	/**
	 * Method for disposing this frame.
	 */
	public void dispose() {
		// Logged before super.dispose(), which also closes closeables and repaints managers in
		// JxDialog.
		log.debug("dispose()");

		// Call inherited dispose method.
		super.dispose();
		
		// Set close flag.
		this.isClosed = true;
	}

	/**
	 * Method for customizing this frame.
	 */
	public abstract void customize();

	/**
	 * Method for customizing this dialog.
	 * Don't override this, use customize() instead.
	 */
	protected void initDialog() {
		
		// Editor does not call super.initDialog(), so JxDialog's listener setup does not run for
		// editors. This method installs Editor's own copies. It runs inside the superclass
		// constructor, so only fields without initializers keep what it assigns.
		this.menu = new JxPopupMenu();
		
		// Set layout parameters.
		this.setResizable(false);

		this.addKeyAndContainerListenerRecursively(this);

		// Add debug listener.
		this.addDebugListener();

		// Trigger repaint of the main frame.
		this.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent event) {
				Globals.getInstance().getMain().repaint();
			}
			public void componentMoved(ComponentEvent event) {/* Do nothing. */}
			public void componentResized(ComponentEvent event) {/* Do nothing. */}
			public void componentShown(ComponentEvent event) {
				Globals.getInstance().getMain().repaint();
			}});
		
	}

	/**
	 * Method for creating the dialog-specific items.
	 */
	public abstract void createForm();

	/**
	 * Method for filling the dialog with content.
	 */
	protected abstract void fillFields();

	/**
	 * Method for requerying the parent if available.
	 */
	public void requeryParent() {
		// Requery parent if possible.
		try {
			if (this.parent != null) {				
				// Any failure in the parent's refresh is logged and swallowed, so the dialog's own
				// flow continues.
				this.parent.requery();
			}
		} catch (Exception e) {
			// If parent cannot be queried, continue.
			log.warn("Cannot requery parent", e);
		}
	}

	/**
	 * Method for dealing with click on the "ok" button.
	 */
	public void handleOk() {
		// Enter and OK both lead to handleSave().
		this.handleSave();
	}

	/**
	 * Method for checking if a field contains data if it is
	 * mandatory.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldMandatory(LabeledTextInput field) {
		// Only an empty string fails. A field holding just spaces passes.
		if (!field.getTextField().getText().isEmpty()) {
			return true;
		}
		// Colons are stripped from the label, so "Name:" appears as "Name" in the message.
		JOptionPane.showMessageDialog(
			this,
			"\""
				+ field.getLabel().getText().replaceAll(":", "") + "\" muss angegeben werden",
			"Fehler",
			JOptionPane.ERROR_MESSAGE);
		// Focus returns to the offending field the next time the dialog is activated.
		this.setFocus(field.getTextField());
		return false;
	}

	/**
	 * Method for checking if a field is less than or equal to another field.
	 * @param field1 The first field.
	 * @param field2 The last field.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldGreaterEvenInt(LabeledTextInput field1, LabeledTextInput field2) {

		// An empty field passes here. Required fields are checked by checkFieldMandatory().
		if (field1.getTextField().getText().isEmpty()
			|| field2.getTextField().getText().isEmpty()) {
			return true;
		}

		// Non-numeric input passes here, because the exception is swallowed and the method returns
		// true. Number format is checked by checkFieldInteger().
		try {
			int value1 = Integer.parseInt(field1.getTextField().getText());
			int value2 = Integer.parseInt(field2.getTextField().getText());

			// Equal values pass. For example, 5 and 5 is accepted, while 7 and 3 shows the message
			// and focuses the first field.
			if (value1 <= value2) {
				return true;
			} else {
				JOptionPane.showMessageDialog(
					this,
					"\""
						+ field1.getLabel().getText().replaceAll(":", "") + "\" muss kleiner gleich \""
						+ field2.getLabel().getText().replaceAll(":", "") + "\" sein.",
						"Fehler",
					JOptionPane.ERROR_MESSAGE);
				this.setFocus(field1.getTextField());
				return false;
			}
		} catch (Exception e) {}

		return true;
	}

	/**
	 * Method for checking if a field contains a number.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldInteger(LabeledTextField field) {
		return this.checkFieldInteger(field, null, null);
	}

	/**
	 * Method for checking if a field contains a number within the given bounds.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldInteger(
		LabeledTextField field,
		Integer minValue,
		Integer maxValue) {

		Integer value = null;

		// An empty field leaves value null and passes every check below.
		try {
			if (!field.getTextField().getText().isEmpty()) {
				// Text outside int range, such as "2147483648", throws and is reported as "not a
				// number".
				value = Integer.parseInt(field.getTextField().getText());
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss eine Zahl sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		// Both bounds are inclusive. With min 1 and max 10, "1" and "10" pass and "0" fails. A
		// null bound is not checked.
		if (value != null && minValue != null && value < minValue) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss gr\u00f6\u00dfer "
					+ minValue
					+ " sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		if (value != null && maxValue != null && value > maxValue) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss kleiner "
					+ maxValue
					+ " sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		return true;
	}

	/**
	 * Method for checking if a field contains a number.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldLong(LabeledTextField field) {
		return this.checkFieldLong(field, null, null);
	}

	/**
	 * Method for checking if a field contains a number within the given bounds.
	 * @return True if successful, otherwise false.
	 */
	public boolean checkFieldLong(
		LabeledTextField field,
		Long minValue,
		Long maxValue) {

		Long value = null;

		try {
			if (!field.getTextField().getText().isEmpty()) {
				// Accepts the long range. Text outside it throws and is reported as "not a
				// number".
				value = Long.parseLong(field.getTextField().getText());
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss eine Zahl sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		// Inclusive, like the int variant. The value equal to minValue or maxValue passes.
		if (value != null && minValue != null && value < minValue) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss gr\u00f6\u00dfer "
					+ minValue
					+ " sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		if (value != null && maxValue != null && value > maxValue) {
			JOptionPane.showMessageDialog(
				this,
				"\""
					+ field.getLabel().getText().replaceAll(":", "") + "\" muss kleiner "
					+ maxValue
					+ " sein",
					"Fehler",
				JOptionPane.ERROR_MESSAGE);
			this.setFocus(field.getTextField());
			return false;
		}

		return true;
	}
}
