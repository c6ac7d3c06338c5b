/*
 * Lists database folders under ./data holding a new or an old-format file, with each database's
 * version: the open database reports its own at once, while every other one gets a placeholder
 * that a background VersionFiller thread replaces on the event thread after opening that database
 * and reading its version.
 */
package data.model.list;

import data.Database;
import data.model.list.common.JxTableModel;

import database.DBConnection;

import global.Globals;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class DatabasePatchListModel extends JxTableModel
{
  public static final String COL_ID = "id";
  public static final String COL_NAME = "name";
  public static final String COL_PATH = "path";
  public static final String COL_VERSION = "version";
  public static final String COL_ACTIVE = "active";

  private Globals globals = Globals.getInstance();
  private String path = "./data";

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  public void createModelData()
  {
    File file = new File(path);
    File[] dirs = file.listFiles();
    int rows = 0;
    for (int i = 0; i < dirs.length; i++)
    {
      if (checkDirectory(dirs[i]))
      {
        String db = dirs[i].getPath().replace("\\", "/") + "/db";
        Vector<Object> row = new Vector<Object>();
        row.add(db);
        row.add(dirs[i].getName());
        row.add(db);

        try
        {
          // The open database is read through the existing connection; any exception while
          // building the row shows "Fehler" and marks it inactive.
          if (db.equals(globals.getDBConn().getDBFileName()) && !Database.oldFileExists(db))
          {
            row.add(String.valueOf(globals.getDBConn().getDBVersion()));
            row.add("Y");
          }
          else
          {
            // The placeholder stays until the thread started here posts the version, which it
            // writes into this row vector.
            row.add("[...]");
            new VersionFiller(i, row, db);
            row.add("N");
          }
        }
        catch (Exception e)
        {
          row.add("Fehler");
          row.add("N");
        }
        addRow(row);
        rows++;

      }
    }
  }

  @Override
  public void requery()
  {
    removeAllRows();
    createModelData();
  }

  private boolean checkDirectory(File dir)
  {
    if (!dir.isDirectory())
    {
      return false;
    }

    File[] files = dir.listFiles();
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
    // Unlike DatabaseListModel, folders with only an old-format file also qualify.
    if (file.isFile() && (file.getName().equalsIgnoreCase("db.data.db") || file.getName().equalsIgnoreCase("db.mv.db")))
    {
      return true;
    }

    return false;
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_ID, "id");
    addColumn(COL_NAME, "Datenbank");
    addColumn(COL_PATH, "Pfad");
    addColumn(COL_VERSION, "Version");
    addColumn(COL_ACTIVE, "Aktiv");
  }

  /**
   * One thread per non-active database, started by the constructor itself; all of its model
   * updates go through setVersion.
   */
  public class VersionFiller implements Runnable
  {
    private Vector<Object> row;
    private String db;
    private int rownum = 0;

    public VersionFiller(int rownum, Vector<Object> row, String db)
    {
      this.rownum = rownum;
      this.row = row;
      this.db = db;
      Thread thread = new Thread(this);
      thread.setName("VersionFiller");
      thread.start();
    }

    @Override
    public void run()
    {
      try
      {
        boolean newFileVersionExists = Database.newFileExists(db);
        boolean oldFileVersionExists = Database.oldFileExists(db);
        // A new-format file is opened in file mode on a separate connection, closed in finally
        // even if reading the version fails; only an old file gives "Mig!", neither gives
        // "Fehler".
        if (newFileVersionExists)
        {
          DBConnection dbConn = new DBConnection();
          dbConn.setDBMode(DBConnection.FILE_MODE);
          dbConn.setDBFile(db);
          dbConn.openConnection();
          try
          {
            setVersion(dbConn.getDBVersion().toString());
          }
          finally
          {
            dbConn.closeConnection(true);
          }
        }
        else
        {
          if (oldFileVersionExists)
          {
            setVersion("Mig!");
          }
          else
          {
            setVersion("Fehler");
          }
        }
      }
      catch (Exception e)
      {
        // Any failure, including opening the connection, shows "Fehler".
        setVersion("Fehler");
      }
    }

    private void setVersion(final String version)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          // Runs on the event thread; the cell is located through the version column's key.
          row.set(getColumnIndex(COL_VERSION), version);
          DatabasePatchListModel.this.fireDataChanged();
        }
      });
    }
  }

  /**
   * Synchronized on the model so change events are fired one at a time.
   */
  synchronized private void fireDataChanged()
  {
    fireTableDataChanged();
  }
}
