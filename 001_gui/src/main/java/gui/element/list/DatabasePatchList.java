/*
 * Shows the database files in a single-selection table and handles deleting, migrating and
 * patching the selected one. The popup menu's update entry calls handelPatchOrMigration. That
 * method sends a row whose version cell reads "Mig!" to the migration wizard and any other row to
 * handlePatch. After a successful migration, the wizard's callback goes straight into handlePatch.
 * Every action reads cells of the selected row, so a row must be selected first, and version
 * changes are written into the table model in place.
 */
package gui.element.list;

import data.model.list.DatabasePatchListModel;
import data.model.list.common.JxTableModel;
import data.patch.Backup;
import data.patch.DatabaseMigrator;
import data.patch.Patch;

import database.DBConnection;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.DatabaseEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.bushe.swing.event.EventBus;

import util.FileUtil;
import de.obbevo.util.Nvl;

import version.Version;

public class DatabasePatchList extends JxTable implements Deleteable
{
	protected transient Globals globals = Globals.getInstance();

	public DatabasePatchList()
	{
		setJxModel(new DatabasePatchListModel());
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initHeader();
        // The popup keys rows by db_id and opens DatabaseEditor. Its update action is redirected
        // to patching or migration, and the insert entry is hidden below, so the menu offers no
        // way to add a row.
        menu = new DefaultPopupMenu(this, "db_id", DatabaseEditor.class)
        {
        	@Override
        	public void handleUpdate()
        	{
        		handelPatchOrMigration();
        	}
        };
        menu.hideMenuEntry("INSERT");
       	menu.getMenuEntry("UPDATE").setText("Datenbank patchen");
	}
	
	/**
	 * Selektiert in der Liste die übergebene ID
	 * 
	 * @param ID
	 */
	public void setSelection(String ID)
	{
		// Scans the view rows in order. On the first row whose id equals ID, the index is set to
		// the row count, which ends the loop, so only that row is selected. With no match, the
		// selection is left unchanged.
		for (int i = 0; i < this.getRowCount(); i++) 
		{ //durchsuchen der Zeilen
			log.debug(this.getValueAt(i, "id"));
			if (this.getValueAt(i, "id").equals(ID)) 
			{
				log.debug("Matched");
				this.setSelectedRow(i);
				i = this.getRowCount();  // Abbruchbedingung
			}			
		}
	}
	
	public void setSelection() {}
	
	@Override
	public void handleDelete() 
	{
		String id       = (String) getValueAt(getSelectedRow(), "id");
		String path     = (String) getValueAt(getSelectedRow(), "path");
		String active   = (String) getValueAt(getSelectedRow(), "active");
		
		// An active database is refused outright. Otherwise both a non-empty path and a Yes answer
		// are needed before anything on disk is touched.
		if( "Y".equalsIgnoreCase( active ) ) 
		{
			JOptionPane.showMessageDialog(
				this, 
				"Diese Datenbank ist momentan aktiv und kann nicht gelöscht werden!", 
				"Achtung", 
				JOptionPane.WARNING_MESSAGE
			);
		}
		else if( ( ! Nvl.nvl( path, "" ).isEmpty() )
			 &&  ( JOptionPane.showConfirmDialog( this.getRootPane(), 
					 "Soll die Datenbank \"" + path + "\" wirklich gelöscht werden?\n" 
					+"Dieser Vorgang lässt sich nicht rückgängig machen!", 
					 "Achtung", JOptionPane.YES_NO_OPTION
				   ) == JOptionPane.YES_OPTION 
			   )
		 )
		{
			// A path ending in /db is trimmed to its parent folder so that the whole folder is
			// deleted, e.g. "races/cup/db" becomes "races/cup".
			if( path.endsWith( "/db" ) ) 
			{
				path = path.substring( 0, path.length() - 3 );
			}
			
			File dir = new File( path );
			// If the folder does not exist, nothing is deleted and no message is shown.
			if( dir.exists() && dir.isDirectory() )
			{
				try 
				{
					FileUtil.deleteFolderRecursive( dir );
					this.log.info( "Datenbank \"" + id + "\" erfolgreich gelöscht." );
					JOptionPane.showMessageDialog(
						this, 
						"Die Datenbank wurde erfolgreich gelöscht", 
						"Datenbank gelöscht", 
						JOptionPane.INFORMATION_MESSAGE
					);
					
					// The row is removed from the model only after the folder was deleted, and it
					// is found by its id in the model index of the id column.
					getJxModel().removeRow(
						getJxModel().findRowByValue(
								getColumn("id").getModelIndex(),
							id
						)
					);
				} 
				catch( Exception e )
				{
					JOptionPane.showMessageDialog(
						this,
						"Die Datenbank konnte nicht gelöscht werden: "+e.getMessage(),
						"Fehler",
						JOptionPane.ERROR_MESSAGE
					);
				}
			}
		}
	}
	
	@Override
	protected void initSortOrder() 
	{
		setSortable(true);
		setDefaultSortedColumn("name", javax.swing.SortOrder.ASCENDING);
	}
	
	@Override
	protected void initHeader() 
	{
		// The id column stays in the model as the primary key but is not displayed.
		hideColumn("id");
		addPrimaryColumn("id");
		
		getColumn("name").setMinWidth(80);
		getColumn("path").setMinWidth(200);
		
		getColumn("version").setMinWidth(40);
		getColumn("version").setMaxWidth(60);
		getColumn("version").setCellRenderer( new JxTable.DBVersionRenderer() );
		
		getColumn("active").setMinWidth(40);
		getColumn("active").setMaxWidth(60);
		getColumn("active").setCellRenderer( new JxTable.CheckBoxRenderer("Y") );
	}
	
	@Override
	public void close() { }
	
	/**
	 * Prüft ob gemigriert oder gepatcht werden muss.
	 */
	public void handelPatchOrMigration()
	{
		String dbVersion = (String) getValueAt(getSelectedRow(), "version");
		
		// A version cell reading "Mig!" in any case goes to the migration wizard, and any other
		// value is treated as a version to patch from.
		if( dbVersion.equalsIgnoreCase( "Mig!" ) )
			handleMigration();
		else 
			handlePatch();
	}
	
	public void handleMigration()
	{
		DatabaseMigrator databaseMigrator = new DatabaseMigrator() {
			@Override
			public void beforeMigrationSuccessMessage(final String dbVersion)
			{
				// Writes the migrated version into the selected row's version cell. View indices
				// are converted to model indices so that a sorted or reordered table updates the
				// right cell.
				JxTableModel model = DatabasePatchList.this.getJxModel();
				model.setValueAt( 
					 	dbVersion,
					 	DatabasePatchList.this.convertRowIndexToModel( DatabasePatchList.this.getSelectedRow() ),
					 	DatabasePatchList.this.convertColumnIndexToModel( DatabasePatchList.this.getColumnIndex("version") )
					);	
			}
			
			@Override
			public void afterMigrationSuccess( final String dbVersion ) 
			{ 
				// Patching continues from the version that the migration produced.
				DatabasePatchList.this.handlePatch( dbVersion );
			}
	
		};
		databaseMigrator.startMigrationWizard(
				this,
				((String) getValueAt(getSelectedRow(), "path")) // dbPath
		);
	}
	
	public void handlePatch()
	{
		String dbVersion = (String) getValueAt(getSelectedRow(), "version");
		
		handlePatch( dbVersion );
	}
	
	/**
	 * Generisches Patchen
	 */
	public void handlePatch( String dbVersion )
	{
        String active 	= "N";
        DBConnection dbConn = null;
        // The cell text is parsed only to decide whether patching is needed at all, while the real
        // start version is read again from the opened database below.
        Version version = Version.valueOf( dbVersion );
        String dbName	= (String) getValueAt(getSelectedRow(), "name");
        String msg		= "Diese Datenbank jetzt auf die aktuelle Datenbank-Objekt-Version patchen?";
        
		if( version.equals( Globals.DB_VERSION ) )
        {
    		JOptionPane.showMessageDialog(
    			DatabasePatchList.this, 
    			"Diese Datenbank befindet sich auf dem aktuellen Stand.", 
    			"Patch",
    			JOptionPane.INFORMATION_MESSAGE
    		);
        }
        else
        {
	        try 
	        {
		        // The confirmation text depends on the active flag. If reading it fails, active
		        // stays "N" and the default text is used.
		        active = (String) getValueAt(getSelectedRow(), "active");
		        
		        if( active.equalsIgnoreCase( "Y" ) )
		        	msg = "Die Datenbank \""+dbName+"\" ist gerade aktiv!\nVermeiden Sie das Patchen während eines Rennens.\n\n" + msg;
		        else
		        	msg = "Die Datenbank \""+dbName+"\" jetzt auf die aktuelle Datenbank-Objekt-Version patchen?";
	        } catch( Exception e ) {}
	        
			if( JOptionPane.showConfirmDialog( this.getRootPane(), msg, "Achtung", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
			{
		        String dbFile = (String) getValueAt(getSelectedRow(), "id");
		        ArrayList<Patch> patches = null;
		        
				try
				{
					dbConn = new DBConnection();
					dbConn.setDBMode(DBConnection.FILE_MODE);
					dbConn.setDBFile(dbFile);
					dbConn.openConnection();

					// The start version comes from the database itself, e.g. a file at 5 with a
					// current version of 7 gets the register's chain of patches from 5 to 7, which
					// are applied in list order.
					version = dbConn.getDBVersion();
					dbVersion = version.toString();
					
					patches = globals.getPatchRegister().getPatchPath( dbVersion, String.valueOf( Globals.DB_VERSION ) );
					for( int i = 0; i < patches.size(); i++ ) 
					{
						// Later patches reuse the first patch's backup file, and only the first
						// applyPatch call gets true, so the whole chain shares the one backup that
						// the error path restores.
						if( i > 0 )
							patches.get(i).setBackupFile( patches.get(0).getBackupFile() );
						
						patches.get(i).applyPatch(dbConn, (i == 0)); 
					}
					
					JxTableModel model = this.getJxModel();
					
					int modelRow = convertRowIndexToModel(getSelectedRow()); 
					int modelColumn = this.convertColumnIndexToModel(this.getColumnIndex("version"));
					
					
					// The version cell takes the version of the last patch in the chain.
					model.setValueAt(
						patches
						.get( patches.size()-1 )
						.getVersion(), 
						modelRow, modelColumn
					);
					
					JOptionPane.showMessageDialog(
						this, 
						"Der Datenbankpatch wurde erfolgreich abgeschlossen.", 
						"Patch",
						JOptionPane.INFORMATION_MESSAGE
					);
					
					EventBus.publish( "DATABASE_PATCHED", dbFile );
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					
					e.printStackTrace();
                    
					JOptionPane.showMessageDialog(
						DatabasePatchList.this, 
						"Der Datenbankpatch war nicht erfolgreich:\n" + e.getMessage() + "\n\nDie Sicherung wird jetzt eingespielt.", 
						"Fehler",
						JOptionPane.ERROR_MESSAGE
					);
					
					try 
					{
						// patches is still null if opening the connection or looking up the chain
						// failed, and then no restore is attempted. Otherwise the first patch's
						// backup is restored through that patch's connection.
						if( patches != null )
						{
							Backup backup = new Backup();
							backup.setBackupFile( patches.get(0).getBackupFile() );
							backup.restore( patches.get(0).getDbConn() );
						}
					} 
					catch ( Exception e1 ) 
					{
						JOptionPane.showMessageDialog(
							DatabasePatchList.this, 
							  "Die Sicherung konnte nicht eingespielt werden:\n" + e1.getMessage()
							+ "\n\nSie müssen die Datenbank manuell wiederherstellen.\n"
							+ "Die Sicherung befindet sich unter " + patches.get(0).getBackupFile().getPath(),
							"Kritischer Fehler",
							JOptionPane.ERROR_MESSAGE
						);
					}
				} finally {
					// The connection is closed unless the row is marked active, in which case it
					// is left open.
					if( ! "Y".equalsIgnoreCase( active ) && dbConn != null )
						dbConn.closeConnection();
				}
			}
        }
	}
}
