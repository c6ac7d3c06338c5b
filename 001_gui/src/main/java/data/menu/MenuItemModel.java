/*
 * Describes one Swing menu item: its label, icon, tooltip, mnemonic, kind and listener.
 * createJMenuItem turns it into a JMenuItem, a check-box item or a radio item. The model keeps a
 * reference to the last item it built, and the label, tooltip and image setters push changes to
 * that item at once.
 */
package data.menu;

import data.menu.common.MenuEntryModel;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class MenuItemModel implements MenuEntryModel {

	/**
	 * Instance constants, not static, used as values of type.
	 */
	public final int ITEM_PLAIN = 0;
	public final int ITEM_CHECK = 1;
	public final int ITEM_RADIO = 2;
	
	/**
	 * Only the most recently built item; each createJMenuItem call replaces it.
	 */
	private JMenuItem menuItem;
	
	private String name;
	private String toolTip;
	private String label = "New Item";
	private ImageIcon image;
	private char acceleratorKey;
	/**
	 * Any value other than ITEM_CHECK or ITEM_RADIO builds a plain item.
	 */
	int type = ITEM_PLAIN;
	
	private ActionListener actionListener;

	public MenuItemModel(String name) {
		this.name = name;
	}

	public MenuItemModel(String name, String label) {
		this.name = name;
		this.label = label;
	}
	
	/**
	 * Only tooltip, label and image reach an already built item; mnemonic, type and listener take
	 * effect on the next createJMenuItem.
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
		if (menuItem != null) menuItem.setToolTipText(toolTip);
	}
	
	public String getToolTip() {
		return toolTip;
	}

	public void setLabel(String label) {
		this.label = label;
		if (menuItem != null) menuItem.setText(label);
	}

	public String getLabel() {
		return label;
	}
	
	public void setImage(ImageIcon image) {
		this.image = image;
		if (menuItem != null) menuItem.setIcon(image);
	}

	public ImageIcon getImage() {
		return image;
	}
	
	public void setAcceleratorKey(char acceleratorKey) {
		this.acceleratorKey = acceleratorKey;
	}

	public char getAcceleratorKey() {
		return acceleratorKey;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean isSeparator() {
		return false;
	}

	@Override
	public boolean isMenu() {
		return false;
	}

	@Override
	public boolean isMenuItem() {
		return true;
	}
	
	/**
	 * Build the item matching the type, then copy the stored settings onto it.
	 */
	public JMenuItem createJMenuItem() {
		switch (type) {
		case ITEM_CHECK: {
			menuItem = new JCheckBoxMenuItem();
			break;
		}
		case ITEM_RADIO: {
			menuItem = new JRadioButtonMenuItem();
			break;
		}
		default: {
			menuItem = new JMenuItem();
			break;
		}
		}
		
		menuItem.setText(label);
		if (image != null) menuItem.setIcon(image);
		// The mnemonic is skipped only when the key is a space.
		if (acceleratorKey != ' ') menuItem.setMnemonic(acceleratorKey);
		if (toolTip != null) menuItem.setToolTipText(toolTip);
		// The action command is the entry name, so one listener shared by many items can tell them
		// apart.
		menuItem.setActionCommand(name);
		
		if (actionListener != null) menuItem.addActionListener(actionListener);
		// Keeps the look-and-feel font family and size but forces a plain style.
		menuItem.setFont(new Font(menuItem.getFont().getFamily(), Font.PLAIN, menuItem.getFont().getSize()));
		
		return menuItem;
	}

}
