package gui.dialog.common;

import global.Globals;

import gui.common.GuiUtils;
import gui.element.JxPopupMenu;
import gui.manager.common.Manager;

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

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class JxDialog implements a dialog with
 * context menu to display debug information
 **/
public abstract class JxDialog extends JDialog implements
ContainerListener, KeyListener {
	
	/**
	 * Holds the shared instance. dispose() uses it to reach the main frame's desktop pane.
	 */
	protected Globals globals = Globals.getInstance();
	
	protected Logger logger = Logger.getLogger(getClass());
	
	// Component that gets the focus
	private Component focusTarget;

	/**
	 * Initialized here, so it already exists when the constructor calls initDialog().
	 */
	private JxPopupMenu menu = new JxPopupMenu();

	/**
	 * constructor without parameters
	 */
	public JxDialog() {
		// The main frame owns the dialog, and the dialog is modal by default.
		super(Globals.getInstance().getMain(), true);
		// Subclasses may override initDialog(). It runs before their field initializers and
		// constructor bodies.
		initDialog();
	}

	/**
	 * constructor with title
	 * @param title window title
	 */
	public JxDialog(String title) {
		super(Globals.getInstance().getMain(), title, true);
		initDialog();
	}

	/**
	 * constructor with title and modality
	 * @param title    window title
	 * @param modal Modality
	 */
	public JxDialog(String title, boolean modal) {
		super(Globals.getInstance().getMain(), title, modal);
		initDialog();
	}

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
		// Keeps components added after construction covered by the Enter and Escape handling.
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
			// There is no closed guard here. Editor overrides this method to add one.
			this.handleCancel();
		} else if (
			code == KeyEvent.VK_ENTER
				) {
				// When no component has focus, getFocusOwner() is null and the instanceof test
				// fails, so Enter still calls handleOk().
				if ( !(this.getFocusOwner() instanceof JTextArea)) {
				this.handleOk();
			}
		}
	}

	/**
	 * Method for adding a key listener.
	 */
	private void addKeyAndContainerListenerRecursively(Component c) {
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
		this.focusTarget = component;
		this.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				// Every call to setFocus() adds a listener, and all of them focus the latest
				// target.
				focusTarget.requestFocusInWindow();
			}
		});
	}

	/**
	 * Method for deal with click on the "ok" button.
	 */
	public abstract void handleOk();

	/**
	 * Method for deal with click on the "cancel" button.
	 */
	public abstract void handleCancel();

	/**
	 * Method for adding a debug listener.
	 */
	private void addDebugListener() {
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Check if right mouse button was pressed
				if (
					(SwingUtilities.isRightMouseButton(e)) &&
					Logger.getRootLogger().getLevel().equals(Level.DEBUG)
				   ) {
					// Show menu on mouse pointers position on this window's coordinates 
					showContextMenu(e.getX(), e.getY());
				}
			}
		});
		
		// Add menu item to menu
		JMenuItem debug = menu.CreateMenuItem("DEBUG_INFO", "DebugInformationen", ' ', null,null);
		debug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(
					JxDialog.this,
					JxDialog.this.getClassName(),
					"Debug: Klasse",
					JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	private JxPopupMenu showContextMenu(int posx, int posy) {
		menu.show(this, posx, posy);
		return menu;
	}
	
	
	public void dispose() {
		// Closes closeables and repaints managers after the window is released.
		super.dispose();
		
		// Close all closeables in the dialog
		GuiUtils.closeAllCloseables(this);

		// Repaint all managers on the desktop pane
		int count = globals.getMain().getDesktopPane().getComponentCount();
		// Repaints only desktop children that are Managers, so screen areas the dialog covered are
		// redrawn.
		for (int i = 0; i < count; i++) {
			if (globals.getMain().getDesktopPane().getComponent(i) instanceof Manager) {
				final Manager m = (Manager) globals.getMain().getDesktopPane().getComponent(i);
				m.repaint();
			}
		}

	}

	/**
	 * Method for initializing this dialog.
	 */
	protected void initDialog() {
		// Registers this dialog as key listener across its whole component tree.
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

}
