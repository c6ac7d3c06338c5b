/*
 * Base internal frame that disposes itself on close, has a white background and offers a
 * right-click debug menu showing the concrete class name. The menu opens only when the root log4j
 * logger's level equals DEBUG. The shorter constructors pass false for every flag they omit to the
 * five-argument constructor, which registers the debug listener. setFocus defers a focus request
 * to the event dispatch thread.
 */
package gui.manager;

import gui.element.JxPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;


public class JxInternalFrame extends JInternalFrame {
	private JxPopupMenu menu = new JxPopupMenu();
	
	private Component focusTarget;

    public JxInternalFrame() {
        this("", false, false, false, false);
    }

    public JxInternalFrame(String title) {
        this(title, false, false, false, false);
    }

    public JxInternalFrame(String title, boolean resizable) {
        this(title, resizable, false, false, false);
    }

    public JxInternalFrame(String title, boolean resizable, boolean closable) {
        this(title, resizable, closable, false, false);
    }

    public JxInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable) {
        this(title, resizable, closable, maximizable, false);
    }

    public JxInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);

        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

        this.setBackground(Color.white);

        addDebugListener();
    }

	/**
	 * The level is compared for equality with DEBUG, so any other root level, finer ones included,
	 * keeps the menu hidden.
	 */
	protected void addDebugListener() {
		addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent event) {
				if (SwingUtilities.isRightMouseButton(event)) {
					if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
		                showContextMenu(event.getX(), event.getY());
					}
				}
		    }
		});

		// The menu item is created once per frame and shows the name of the runtime class.
		JMenuItem debug = menu.CreateMenuItem("DEBUG_INFO", "DebugInformationen", ' ', null, null);
		debug.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent event) {
		    	JOptionPane.showMessageDialog(JxInternalFrame.this, getClassName(), "Debug: Klasse", JOptionPane.INFORMATION_MESSAGE);
		    }
		});
	}

    /**
     * Shows the frame's single popup menu at the click position in frame coordinates and returns
     * it.
     */
    protected JxPopupMenu showContextMenu(int posx, int posy) {
    	menu.show(this, posx, posy);
        return menu;
    }

    /**
     * Uses the runtime class, so a subclass reports its own name rather than JxInternalFrame.
     */
    public String getClassName() {
    	return getClass().getName();
    }
    
    /**
     * The target is read only when the queued task runs, so if setFocus is called twice before
     * then, both tasks focus the component from the later call.
     */
    public void setFocus(final Component component) {
    	focusTarget = component;
    	SwingUtilities.invokeLater(new Runnable() {
		    @Override
            public void run () {
		        focusTarget.requestFocus();
		    }
		});
    }
}
