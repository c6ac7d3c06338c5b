/*
 * Base combo box model of JxComboBoxModelValue entries with a Parameter set that subclasses read
 * on requery; on its own it holds a fixed list, since its requery does nothing.
 */
package data.model.combobox.common;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;

import javax.swing.DefaultComboBoxModel;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class JxComboBoxModel extends DefaultComboBoxModel<JxComboBoxModelValue> implements Requeryable
{
  protected transient Logger log = Logger.getLogger(getClass());
  protected transient Globals globals = Globals.getInstance();
  protected Parameter parameter;

  public void addNullRow(String text) throws Exception
  {
    // Uses an empty value; non-id equality treats it as equal to an entry whose value is null.
    JxComboBoxModelValue mo = new JxComboBoxModelValue("", text);
    addElement(mo);
  }

  public void requery() throws Exception
  {
  }

  @Override
  public void setParameter(Parameter parameter)
  {
    this.parameter = parameter;
  }

  @Override
  public Parameter getParameter()
  {
    return parameter;
  }

}
