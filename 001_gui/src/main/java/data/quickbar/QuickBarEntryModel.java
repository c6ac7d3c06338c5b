package data.quickbar;

import gui.element.button.JxButton;

import java.awt.event.ActionListener;

/**
 * QuickBarEntryModel - model class of one QuickBarEntry
 *
 */
public class QuickBarEntryModel {
	
	/**
	 * QuickBarModel uses the name as the map key when the entry is added, so renaming an added
	 * entry does not re-key it.
	 */
	private String name;
	private String toolTip;
	/**
	 * Label used by the one-argument constructor.
	 */
	private String label = "New Button";
	private ActionListener actionListener;
	
	public QuickBarEntryModel(String name) {
		this.name = name;
	}
	
	public QuickBarEntryModel(String name, String label) {
		this.name  = name;
		this.label = label;
	}
	
	/**
	 * setName - set Name
	 *
	 * @param name name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * getName - get Name
	 *
	 * @return name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * setToolTip - set ToolTip
	 *
	 * @param toolTip toolTip
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	/**
	 * getToolTip - get ToolTip
	 *
	 * @return toolTip
	 */
	public String getToolTip() {
		return toolTip;
	}
	
	/**
	 * setLabel - set Label
	 *
	 * @param label label
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * getLabel - get Label
	 *
	 * @return label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * setActionListener - set Action listener
	 *
	 * @param actionListener actionListener
	 */
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * getActionListener - get Action listener
	 *
	 * @return actionListener
	 */
	public ActionListener getActionListener() {
		return actionListener;
	}
	
	/**
	 * createButton - create JxButton
	 *
	 * @return button
	 */
	public JxButton createButton() {
		// Every call builds a new button. All buttons made from this model share the one listener.
		// A null listener or tooltip is simply not set.
		JxButton button = new JxButton(label);
		if (actionListener != null) {			
			button.addActionListener(actionListener);
		}
		if (toolTip != null) {
			button.setToolTipText(toolTip);
		}
		return button;
	}
}
