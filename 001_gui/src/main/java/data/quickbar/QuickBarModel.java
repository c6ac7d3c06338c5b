/*
 * Keeps quick-bar entries in display order and builds a Swing toolbar from them. Entries are keyed
 * by name in an insertion-ordered map, so add appends, while addAfter and addBefore rebuild the
 * map to place a new entry beside an existing one. createJToolBar walks the map in that order and
 * asks each entry for its button.
 */
package data.quickbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * QuickBarModel - model class of the QuickBar
 *
 */
public class QuickBarModel {
	
	/**
	 * The key is the entry's name; putting a name that is already present replaces its model but
	 * keeps its old position.
	 */
	LinkedHashMap<String,QuickBarEntryModel> menuMap = new LinkedHashMap<String,QuickBarEntryModel>();
	
	public void add(QuickBarEntryModel model) {
		menuMap.put(model.getName(),model);
	}
	
	public void addAfter(QuickBarEntryModel otherModel,QuickBarEntryModel newModel) {
		if (otherModel == null) {
			add(newModel);
		} else {
			boolean found = false;
			// A LinkedHashMap cannot insert in the middle, so the entries are copied in order and
			// the new one is put right after the match, e.g. [a, b] after a gives [a, new, b].
			LinkedHashMap<String,QuickBarEntryModel> tmpList = new LinkedHashMap<String,QuickBarEntryModel>();
			
			Iterator<String> it = menuMap.keySet().iterator();
			while(it.hasNext()) {
				String menuName = it.next();
				tmpList.put(menuName,menuMap.get(menuName));
				if (menuName.equals(otherModel.getName())) {
					tmpList.put(newModel.getName(),newModel);
					found = true;
				}
			}
			
			// If no entry has the other name, the copy is dropped and the new entry is appended
			// instead.
			if (found) {
				menuMap = tmpList;
			} else {
				add(newModel);
			}
		}
	}
	

	public void addBefore(QuickBarEntryModel otherModel,QuickBarEntryModel newModel) {
		if (otherModel == null) {
			add(newModel);
		} else {
			boolean found = false;
			LinkedHashMap<String,QuickBarEntryModel> tmpList = new LinkedHashMap<String,QuickBarEntryModel>();
			
			Iterator<String> it = menuMap.keySet().iterator();
			while(it.hasNext()) {
				String menuName = it.next();
				// Mirror of addAfter: the new entry enters the copy just before the match, so [a,
				// b] before b gives [a, new, b].
				if (menuName.equals(otherModel.getName())) {
					tmpList.put(newModel.getName(),newModel);
					found = true;
				}
				tmpList.put(menuName,menuMap.get(menuName));
			}
			
			if (found) {
				menuMap = tmpList;
			} else {
				add(newModel);
			}
		}
	}

	public QuickBarEntryModel get(String menuName) {
		if (menuMap.containsKey(menuName)) {
			return menuMap.get(menuName);
		} else {
			return null;
		}
	}

	/**
	 * Each call builds new components and new buttons, so the toolbar reflects the entries as they
	 * are at call time.
	 */
	public JToolBar createJToolBar() {
		JToolBar jToolBar = new JToolBar();
		jToolBar.setFloatable(false);
		jToolBar.setPreferredSize(new Dimension(100, 35));
		// GridLayout(1,1) lets the single panel fill the whole toolbar.
		jToolBar.setLayout(new GridLayout(1,1));
		jToolBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		JPanel quickPanel = new JPanel();
		quickPanel.setBorder(BorderFactory.createCompoundBorder(
				 BorderFactory.createLoweredBevelBorder(),
				 BorderFactory.createEmptyBorder(2,0,2,2)));
		quickPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,0));
		quickPanel.setBackground(new Color(222,222,222));
		
		Iterator<String> it = menuMap.keySet().iterator();
		while(it.hasNext()) {
			String menuName = it.next();
			QuickBarEntryModel model = menuMap.get(menuName);
			
			quickPanel.add(model.createButton());
		}
		
		jToolBar.add(quickPanel);
		
		return jToolBar;
	}

}
