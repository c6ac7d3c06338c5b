/*
 * Lists database folders under ./data, relative to the working directory: each subdirectory
 * holding a db.mv.db file becomes a read-only row, marked active when it is the open connection's
 * database, and requery rebuilds the rows while noting whether old-format files were seen.
 */
package data.model.list;

import data.Database;
import data.model.list.common.JxTableModel;

import global.Globals;

import java.io.File;
import java.util.Vector;

@SuppressWarnings("serial")
public class DatabaseListModel extends JxTableModel
{
  public static final String COL_ID = "db_id";
  public static final String COL_NAME = "name";
  public static final String COL_PATH = "path";
  public static final String COL_ACTIVE = "active";

  private transient Globals globals;
  private String path;
  private boolean oldDatabasesFound = false;

  public DatabaseListModel()
  {
    super();
    globals = Globals.getInstance();
    path = "./data";
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  protected void createModelData()
  {
    File file = new File(path);
    File[] dirs = file.listFiles();
    int rows = 0;
    for (int i = 0; i < dirs.length; i++)
    {
      if (checkDirectory(dirs[i]))
      {
        // For a folder ./data/race1 the row gets id and path "./data/race1/db" and name "race1";
        // backslashes become slashes so the path can match the connection's file name.
        String db = dirs[i].getPath().replace("\\", "/") + "/db";
        Vector<Object> row = new Vector<Object>();
        row.add(db);
        row.add(dirs[i].getName());
        row.add(db);
        // Active only when the path equals the open database's file name and no old-format file
        // exists for it.
        if (db.equals(globals.getDBConn().getDBFileName())
        && !Database.oldFileExists(db))
        {
          row.add("Y");
        }
        else
        {
          row.add("N");
        }
        addRow(row);
        rows++;
      }
    }
  }

  public void requery()
  {
    removeAllRows();
    // Resets the flag before the scan so it reflects only the current folder contents.
    oldDatabasesFound = false;
    createModelData();
  }

  private boolean checkDirectory(File dir)
  {
    if (!dir.isDirectory())
    {
      return false;
    }

    File[] files = dir.listFiles();
    // Stops at the first qualifying file, so an old-format file listed after db.mv.db in the same
    // folder never reaches checkFile.
    for (int i = 0; i < files.length; i++)
    {
      if (checkFile(files[i]))
      {
        return true;
      }
    }

    return false;
  }

  private boolean checkFile(File file)
  {
    if (file.isFile() && file.getName().equalsIgnoreCase("db.mv.db"))
    {
      return true;
    }

    // db.data.db never qualifies a directory; it only sets oldDatabasesFound, which requery
    // resets.
    if (!oldDatabasesFound && file.getName().equalsIgnoreCase("db.data.db"))
    {
      oldDatabasesFound = true;
      return false;
    }

    return false;
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_ID, "db_id");
    addColumn(COL_NAME, "Datenbank");
    addColumn(COL_PATH, "Pfad");
    addColumn(COL_ACTIVE, "Aktiv");
  }

  public boolean isOldDatabasesFound()
  {
    return oldDatabasesFound;
  }

}
