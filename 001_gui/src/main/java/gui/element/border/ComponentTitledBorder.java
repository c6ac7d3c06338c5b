package gui.element.border;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Rahmen, der statt eines Titeltextes eine Komponente (z.B. eine Checkbox) in der oberen Linie
 * zeigt. Klicks auf diese Stelle des Containers werden an die Komponente weitergegeben.
 */
public class ComponentTitledBorder implements Border {

	private static final int OFFSET = 5;

	private Component comp;
	private JComponent container;
	private Border border;
	private Rectangle rect = new Rectangle();

	public ComponentTitledBorder(Component comp, JComponent container, Border border) {
		this.comp = comp;
		this.container = container;
		this.border = border;

		container.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (rect.contains(me.getX(), me.getY()) && comp.isEnabled() && ComponentTitledBorder.this.comp instanceof AbstractButton) {
					((AbstractButton) ComponentTitledBorder.this.comp).doClick(0);
					ComponentTitledBorder.this.container.repaint();
				}
			}
		});
	}

	public boolean isBorderOpaque() {
		return true;
	}

	public Insets getBorderInsets(Component c) {
		Dimension size = comp.getPreferredSize();
		Insets insets = border.getBorderInsets(c);
		insets.top = Math.max(insets.top, size.height);
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets borderInsets = border.getBorderInsets(c);
		Insets insets = getBorderInsets(c);
		// Die Linie des Rahmens läuft durch die Mitte der Komponente.
		int temp = (insets.top - borderInsets.top) / 2;
		border.paintBorder(c, g, x, y + temp, width, height - temp);

		Dimension size = comp.getPreferredSize();
		rect.setBounds(x + OFFSET, y, size.width, size.height);
		// Hintergrund füllen, damit ein Titel des inneren Rahmens verdeckt wird.
		g.setColor(c.getBackground());
		g.fillRect(rect.x, rect.y, rect.width, rect.height);
		SwingUtilities.paintComponent(g, comp, (Container) c, rect);
	}
}
