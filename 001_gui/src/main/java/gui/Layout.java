/*
 * Defines the shared colour and icon-size constants and builds the border used around lists. The
 * list border is layered from the outside in: 5 pixels of empty space below, then a raised bevel
 * in light and dark grey, then 5 pixels of padding on every side.
 */
package gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class Layout {
	// Farben
	public final static Color COLOR_RED = new Color(210,	0,	35);				// Rot
	public final static Color	COLOR_BLUE = new Color(45,125,200);			// Blau
	public final static Color COLOR_GREEN = new Color(65,130,85);			// Grün
	public final static Color COLOR_YELLOW = new Color(255, 250, 165);			// Gelb

	public final static Color COLOR_BACKGROUND = new Color(214, 222, 228);	// Hintergrund
	public final static Color	ICON_COLOR = Color.BLACK;

	public final static int ICON_SIZE = 20;
	public final static int ICON_SIZE_SMALL = 10;

	/**
	 * Builds a new compound border on each call, so callers never share one border instance.
	 */
	public static final Border createListBorder() {
		return BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0, 0, 5, 0),
						BorderFactory.createBevelBorder(BevelBorder.RAISED, new Color(232,	238, 241), new Color(104, 108, 111))),

				BorderFactory.createEmptyBorder(5, 5, 5, 5));	// empty space
	}
}
