/*
 * Base combo box that cascades its selection to dependent Requeryable components. On each
 * selection change, a shared action listener turns the selected entry into a Parameter keyed by
 * primaryColumn. That Parameter is merged into the parameter of each dependency whose parameter
 * differs, and that dependency is then requeried. requery reloads jxModel with this box's own
 * parameter and restores the previous index, clamped to the new size, then cascades. The listener
 * is detached during the reload. setSelectedParameter and getSelectedParameter convert between
 * rows and parameters, by id or by string value.
 */
package gui.element.combobox.common;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import global.Parameter;

import gui.common.Closeable;
import gui.common.Master;
import gui.common.Requeryable;
import gui.common.Selectable;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

import de.obbevo.util.Nvl;

public abstract class JxComboBox extends JComboBox implements Master, Requeryable, Selectable, Closeable {
	
	protected transient Logger log = Logger.getLogger(getClass());	

	/**
	 * Components requeried on selection change; close sets this to null, after which
	 * requeryDependencies skips them.
	 */
	private transient ArrayList<Requeryable> dependencies = new ArrayList<Requeryable>();
	/**
	 * Held in a field so requery can detach and reattach this same instance.
	 */
	private transient ActionListener actionListener;
	
	protected Parameter parameter;

	protected JxComboBoxModel jxModel;
	/**
	 * Key under which the selection is published to dependencies and matched in
	 * setSelectedParameter.
	 */
	protected String primaryColumn = "value";
	
	public JxComboBox() {
		// Registers any event-bus annotated subscriber methods of this instance, including those
		// in subclasses.
		AnnotationProcessor.process(this);
		customize();
	}
	
	public JxComboBox(ComboBoxModel aModel) {
		super(aModel);
		AnnotationProcessor.process(this);
		customize();
	}

	public JxComboBox(Object[] items) {
		super(items);
		AnnotationProcessor.process(this);
		customize();
	}

	public JxComboBox(Vector items) {
		super(items);
		AnnotationProcessor.process(this);
		customize();
	}
	
	private void customize() {
		setBackground(new Color(255,255,255));
		setFont(new Font("Arial", Font.PLAIN, 11));
		
		createActionListener();
		addActionListener(actionListener);
	}
	
	private void createActionListener() {
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					getSelectedItem();
					requeryDependencies();
				} catch (NullPointerException e2) {}
			}
		};
	}
	
	public void setJxModel(JxComboBoxModel jxModel) {
		this.jxModel = jxModel;
		// Stored so applyModel and requery reuse it; a plain setModel leaves jxModel unchanged.
		super.setModel(jxModel);
	}

	public JxComboBoxModelValue getSelectedItem() {
	    // Returns null when nothing is selected or when the selected object is not a
	    // JxComboBoxModelValue.
	    if (getSelectedIndex()>=0 && super.getSelectedItem() instanceof JxComboBoxModelValue)
	        return (JxComboBoxModelValue)super.getSelectedItem();
	    else
	        return null;
	}

	public void setSelectedItem(String value) {
		// A null code is matched as an empty string, so it selects an entry whose value is empty,
		// if there is one.
		value = Nvl.nvl(value,"");
		// The cast requires the installed model to be a JxComboBoxModel.
		JxComboBoxModel cbm = (JxComboBoxModel)getModel();
		for (int i=0; i<cbm.getSize(); i++) {
			// There is no break: if several entries share the code, the last one stays selected
			// and dependencies are requeried once per match.
			if (cbm.getElementAt(i).getValue().equals(value)) {
				super.setSelectedItem(cbm.getElementAt(i));
				requeryDependencies();
			}
		}
	}
	
	public void addDependency(Requeryable requeryable) {
		dependencies.add(requeryable);
	}
	
	public void removeDependency(Requeryable requeryable) {
		dependencies.remove(requeryable);
	}

	public void addSelectableDependency(Selectable dependency) {
	}
	
	public void removeSelectableDependency(Selectable dependency) {
	}
	
	public void removeAllDependencies() {
		dependencies.clear();
	}
	
	public void requeryDependencies() {
		log.debug("requeryDependencies() called");

		Parameter selectedParameter = getSelectedParameter();
		
		if (dependencies != null) {
			for (int t=0; t<dependencies.size(); t++) {
				try {
					Requeryable dependency = dependencies.get(t);
					Parameter dependencyParameter = dependency.getParameter();

					// Requeries only on a difference: a selection of {value=A} against a
					// dependency holding {value=A} is skipped, while against {value=B, x=1} it
					// becomes {value=A, x=1}.
					if ((dependencyParameter == null && selectedParameter != null) || (dependencyParameter != null && selectedParameter == null) || (!dependencyParameter.equals(selectedParameter))) {
						if (dependencyParameter == null) dependencyParameter = new Parameter();

						if (selectedParameter != null) {
							// The selected keys overwrite matching keys and leave the dependency's
							// other keys in place.
							for (Map.Entry<String, Object> entry : selectedParameter.entrySet()) {
								dependencyParameter.put(entry.getKey(), entry.getValue());
							}
						}

						dependency.setParameter(dependencyParameter);
						dependency.requery();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	

	/**
	 * Does nothing without jxModel; failures are logged and shown in an error dialog rather than
	 * thrown.
	 */
	protected void applyModel() {
		if (jxModel != null) {
			try {
				if (getItemCount()>0) {
					removeAllItems();
				}
				
				jxModel.setParameter(parameter);
				super.setModel(jxModel);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	
	public void requery() {
		try {
			// Remembered so the selection survives the reload: index 5 with only 3 items
			// afterwards becomes index 2.
			int selrow = getSelectedIndex();

			// Detached so selection events during the reload do not each cascade; finally
			// reattaches it even after a failure.
			removeActionListener(actionListener);
			
			applyModel();
			jxModel.requery();
			
	        if (getItemCount()>0 && selrow>=0) {
	        	if (selrow<getItemCount())
	        		setSelectedIndex(selrow);
	        	else
	        		setSelectedIndex(getItemCount()-1);  		
	        }
	        
	        requeryDependencies();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		} finally {
			addActionListener(actionListener);
		}
	}

	public void selectDependencies() {
		//Do nothing
	}

	public void close() {
		dependencies = null;
	}
	
	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public Parameter getParameter() {
 		return parameter;
	}	

	public void setSelectedParameter(Parameter selectedParameter) {
		// Needs a non-empty parameter, a primary column and a model; otherwise the selection is
		// left unchanged.
		if (selectedParameter != null && selectedParameter.size()>0 && primaryColumn != null && !primaryColumn.isEmpty() && jxModel != null) {
			boolean found = false;
			JxComboBoxModelValue rowValue;
			
			for (int r=0; r<jxModel.getSize(); r++) {
				rowValue = jxModel.getElementAt(r);

				// Id rows compare by numeric id, other rows by string value; the first matching
				// row is selected.
				found = (rowValue.isId() && (rowValue.getId().longValue() == selectedParameter.getLongValue(primaryColumn))) ||
						  (!rowValue.isId() && (rowValue.getValue().equals(selectedParameter.getStringValue(primaryColumn))));
				
				if (found) {
					setSelectedIndex(r);
					break;
				}
			}
		}
	}	

	public Parameter getSelectedParameter() {
		Parameter selectedParameter = new Parameter();
		JxComboBoxModelValue currentValue = getSelectedItem();
		
		if (primaryColumn != null) {
			if (currentValue != null) {
				if (currentValue.isId()) {
					selectedParameter.setValue(primaryColumn, currentValue.getId());
				} else {
					selectedParameter.setValue(primaryColumn, currentValue.getValue());
				}
			} else {
				// With nothing selected, dependencies still get the key, with "-1"; with no
				// primaryColumn the result is empty.
				selectedParameter.setValue(primaryColumn, "-1");
			}
		}
		
		return selectedParameter;
	}
	
	public void setPrimaryColumn(String primaryColumnName) {
		primaryColumn = primaryColumnName;
	}
	
	public String getPrimaryColumn() {
		return primaryColumn;
	}
	
}
