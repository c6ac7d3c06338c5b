/*
 * Holds the top-level menus of a menu bar in a name-keyed, insertion-ordered map and builds a
 * Swing menu bar from them on demand. The add, addBefore and addAfter calls only reorder the
 * model. A JMenuBar exists only after createJMenuBar, which builds a fresh one each call.
 */
package data.menu;

import java.util.LinkedHashMap;

import javax.swing.JMenuBar;

public class MenuBarModel {

	/**
	 * The key is each menu's name. Putting a name that is already present replaces the menu but
	 * keeps its old position.
	 */
	LinkedHashMap<String, MenuModel> menuMap = new LinkedHashMap<String,MenuModel>();
	
	public MenuBarModel() {
		
	}
	
	public void add(MenuModel model) {
		menuMap.put(model.getName(), model);
	}

	/**
	 * Rebuilds the map in order, inserting newModel right after the matching key. An unknown or
	 * null anchor appends at the end instead. For example, adding X after B in A,B,C gives
	 * A,B,X,C.
	 */
	public void addAfter(String otherMenuName, MenuModel newModel) {
		if (otherMenuName == null) add(newModel);
		else {
			boolean found = false;
			LinkedHashMap<String, MenuModel> tmpList = new LinkedHashMap<String,MenuModel>();
			for (String menuName : menuMap.keySet()) {
				tmpList.put(menuName, menuMap.get(menuName));
				if (menuName.equals(otherMenuName)) {
					tmpList.put(newModel.getName(), newModel);
					found = true;
				}
			}
			// Only the rebuilt map is swapped in, so a miss leaves the order untouched before
			// appending.
			if (found) menuMap = tmpList;
			else add(newModel);
		}
	}

	/**
	 * Mirror of addAfter. Adding X before B in A,B,C gives A,X,B,C.
	 */
	public void addBefore(String otherMenuName, MenuModel newModel) {
		if (otherMenuName == null) add(newModel);
		else {
			boolean found = false;
			LinkedHashMap<String, MenuModel> tmpList = new LinkedHashMap<String,MenuModel>();
			for (String menuName : menuMap.keySet()) {
				if (menuName.equals(otherMenuName)) {
					tmpList.put(newModel.getName(), newModel);
					found = true;
				}
				tmpList.put(menuName, menuMap.get(menuName));
			}
			if (found) menuMap = tmpList;
			else add(newModel);
		}
	}

	/**
	 * Delegates by the anchor's name, so any model with that name works as the anchor.
	 */
	public void addAfter(MenuModel otherModel, MenuModel newModel) {
		if (otherModel == null) add(newModel);
		else addAfter(otherModel.getName(), newModel);
	}

	public void addBefore(MenuModel otherModel, MenuModel newModel) {
		if (otherModel == null) add(newModel);
		else addBefore(otherModel.getName(), newModel);
	}

	public MenuModel get(String menuName) {
		if (menuMap.containsKey(menuName)) return menuMap.get(menuName);
		
		return null;
	}
	
	/**
	 * Menus are added in map order, and each is built through MenuModel.createJMenu.
	 */
	public JMenuBar createJMenuBar() {
		JMenuBar jMenuBar = new JMenuBar();
		
		MenuModel menuModel;
		for (String menuName : menuMap.keySet()) {
			menuModel = menuMap.get(menuName);
			jMenuBar.add(menuModel.createJMenu());
		}
		return jMenuBar;
	}

	public void remove(MenuModel model) {
		if (menuMap.containsKey(model.getName())) menuMap.remove(model.getName());
	}

	public void remove(String menuName) {
		if (menuMap.containsKey(menuName)) menuMap.remove(menuName);
	}

}
