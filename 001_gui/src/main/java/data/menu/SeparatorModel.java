/*
 * A menu entry that renders as a separator line, identified only by its name.
 */
package data.menu;

import data.menu.common.MenuEntryModel;

import java.util.UUID;

public class SeparatorModel implements MenuEntryModel {

	private String name;

	/**
	 * A random UUID gives each separator its own key, so several separators in one menu don't
	 * overwrite each other.
	 */
	public SeparatorModel() {
		this(UUID.randomUUID().toString());
	}
	
	public SeparatorModel(String name) {
		this.name = name;
	}

	/**
	 * Two separators are equal exactly when their names are equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		
		if (!(object instanceof SeparatorModel)) return false;
		
		SeparatorModel other = (SeparatorModel)object;
		
		return getName().equals(other.getName());
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isSeparator() {
		return true;
	}
	
	@Override
	public boolean isMenu() {
		return false;
	}

	@Override
	public boolean isMenuItem  () {
		return false;
	}

}
