/*
 * A named, labeled menu whose entries (items, separators or submenus) sit in an insertion-ordered
 * map keyed by entry name. Entries can be placed before or after a named entry. createJMenu walks
 * the map in order and recurses into submenus to build a Swing JMenu tree.
 */
package data.menu;

import data.menu.common.MenuEntryModel;

import java.util.LinkedHashMap;

import javax.swing.JMenu;

public class MenuModel implements MenuEntryModel {

	/**
	 * Replacing an entry under an existing name keeps that entry's old position.
	 */
	private LinkedHashMap<String, MenuEntryModel> entryMap = new LinkedHashMap<String,MenuEntryModel>();
	private String name;
	private String label;

	public MenuModel(String name, String label) {
		this.name = name;
		this.label = label;
	}
	
	/**
	 * Adding under an existing name replaces that entry in place rather than appending.
	 */
	public void add(MenuEntryModel model) {
		entryMap.put(model.getName(), model);
	}

	/**
	 * Renaming does not re-key a parent map that already holds this menu under its old name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * Same rebuild as MenuBarModel.addAfter. A null or unknown anchor appends at the end.
	 */
	public void addAfter(String otherModelName, MenuEntryModel newModel) {
		if (otherModelName == null) add(newModel);
		else {
			boolean found = false;
			LinkedHashMap<String, MenuEntryModel> tmpList = new LinkedHashMap<String,MenuEntryModel>();
			for (String entryName : entryMap.keySet()) {
				tmpList.put(entryName, entryMap.get(entryName));
				if (entryName.equals(otherModelName)) {
					tmpList.put(newModel.getName(), newModel);
					found = true;
				}
			}
			if (found) entryMap = tmpList;
			else add(newModel);
		}
	}

	/**
	 * Inserts before the anchor. For example, X before B in A,B,C gives A,X,B,C, and a miss
	 * appends.
	 */
	public void addBefore(String otherModelName, MenuEntryModel newModel) {
		if (otherModelName == null) add(newModel);
		else {
			boolean found = false;
			LinkedHashMap<String, MenuEntryModel> tmpList = new LinkedHashMap<String,MenuEntryModel>();
			for (String entryName : entryMap.keySet()) {
				if (entryName.equals(otherModelName)) {
					tmpList.put(newModel.getName(), newModel);
					found = true;
				}
				tmpList.put(entryName, entryMap.get(entryName));
			}
			if (found) entryMap = tmpList;
			else add(newModel);
		}
	}

	public void addAfter(MenuEntryModel otherModel, MenuEntryModel newModel) {
		if (otherModel == null) add(newModel);
		else addAfter(otherModel.getName(), newModel);
	}

	public void addBefore(MenuEntryModel otherModel, MenuEntryModel newModel) {
		if (otherModel == null) add(newModel);
		else addBefore(otherModel.getName(), newModel);
	}

	public MenuEntryModel get(String name) {
		if (entryMap.containsKey(name)) return entryMap.get(name);
		
		return null;
	}
	
	/**
	 * Returns null both for a missing name and for a name that belongs to a separator or submenu.
	 */
	public MenuItemModel getItemModel(String name) {
		if (entryMap.containsKey(name) && entryMap.get(name).isMenuItem()) return (MenuItemModel)entryMap.get(name);
		
		return null;
	}

	/**
	 * A fresh JMenu is built on each call, and nested menus are built recursively.
	 */
	public JMenu createJMenu() {
		JMenu jMenu = new JMenu(label);
		
		MenuEntryModel entry;
		for (String entryName : entryMap.keySet()) {
			entry = entryMap.get(entryName);
			
			if (entry.isSeparator()) jMenu.addSeparator();
			else if (entry.isMenu()) {
				MenuModel menuModel = (MenuModel)entry;
				jMenu.add(menuModel.createJMenu());
			}
			else {
				// Anything that is neither separator nor menu is cast to MenuItemModel, so other
				// entry types would fail here.
				MenuItemModel itemModel = (MenuItemModel)entry;
				jMenu.add(itemModel.createJMenuItem());
			}
		}
		
		return jMenu;
	}

	@Override
	public boolean isSeparator() {
		return false;
	}

	@Override
	public boolean isMenu() {
		return true;
	}

	@Override
	public boolean isMenuItem() {
		return false;
	}
	
	/**
	 * Removes by name, so it drops whatever entry kind holds that name.
	 */
	public void remove(MenuModel model) {
		if (entryMap.containsKey(model.getName())) entryMap.remove(model.getName());
	}

	public void remove(String menuName) {
		if (entryMap.containsKey(menuName)) entryMap.remove(menuName);
	}

}
