package data.model.list;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import java.io.File;
import java.util.Arrays;

/**
 * Auswahl der Druck-Templates für Transponder: jede Datei im Template-Ordner ist ein Eintrag mit
 * dem Dateipfad als Wert und dem Dateinamen ohne Endung als Text.
 */
@SuppressWarnings("serial")
public class TransponderPrintTemplateModel extends JxComboBoxModel
{
  public static final String TEMPLATE_PATH = "./cfg/transponder_print";

  public TransponderPrintTemplateModel()
  {
    File[] files = new File(TEMPLATE_PATH).listFiles();
    if (files != null)
    {
      Arrays.sort(files);
      for (File file : files)
      {
        if (file.isFile())
        {
          String name = file.getName();
          if (name.lastIndexOf('.') > 0)
          {
            name = name.substring(0, name.lastIndexOf('.'));
          }
          addElement(new JxComboBoxModelValue(file.getPath(), name));
        }
      }
    }
  }
}
