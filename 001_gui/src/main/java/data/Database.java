/*
 * Creates a database directory under PATH and fills it either with a template database file or
 * with an H2 backup taken from an open connection. Both createData variants need setName to have
 * been called first. The backup variant writes the backup to a temporary zip file, creates the
 * directory through createData, then unzips the backup into that directory. The static helpers
 * build the ".data.db" and ".mv.db" file names from a base name and check whether each exists as a
 * regular file.
 */
package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

import de.obbevo.util.Nvl;

import database.DBConnection;

import util.ZipUtil;

/**
 * Creates a database directory under PATH by copying a template file, or a backup of an open
 * database, into it.
 */
public class Database 
{
	// static Globale Variablen
	public static final String PATH = "./data";
	
	// lokale Variablen
	private String dbID; 
	/**
	 * Directory name below PATH; it must be set through setName before either createData is
	 * called.
	 */
	private String name;
	
	// Klassenspezifisches logging
	protected Logger logger = Logger.getLogger(getClass());
	
	
	public Database(String dbID)
	{
		this.dbID = dbID;
	}
	
	
	public void createData() throws Exception
	{
		// A missing name stops creation before any directory is made.
		if(Nvl.nvl(name, "").isEmpty())
			throw new Exception("Name der Datenbank nicht angegeben");
		
		// Pfad überprüfen
		File dir = new File(PATH + "/" + name);
		// Refusing an existing directory keeps a database that is already there from being
		// overwritten by the template copy.
		if(dir.exists())
			throw new Exception("Das Databankverzeichnis ist bereits vorhanden");
		
		// mkdir creates only the last path level, so PATH itself must already exist for the copy
		// below to find its target.
		dir.mkdir();
		// The template path is relative to the working directory, like PATH.
		copyFile(new File("./xdb/db.mv.db"), new File(PATH + "/" + name + "/db.mv.db"));
	}
	
	
	/**
	 * Legt die Datenbank wie createData an und ersetzt die Vorlage durch eine Sicherung (H2-BACKUP)
	 * der geöffneten Quell-Datenbank.
	 */
	public void createData(DBConnection source) throws Exception
	{
		// The outer finally deletes this temporary zip whether the backup, the directory creation
		// or the unzip fails.
		File zipFile = File.createTempFile("jexa", ".zip");
		try
		{
			PreparedStatement backup = source.getConn().prepareStatement("BACKUP TO ?");
			try
			{
				backup.setString(1, zipFile.getPath());
				backup.execute();
			}
			finally
			{
				backup.close();
			}
			// Runs only after the backup has been written, so a missing name or an existing
			// directory is reported only after that work is done.
			createData();
			ZipUtil.unzip(zipFile, new File(PATH + "/" + name));
		}
		finally
		{
			zipFile.delete();
		}
	}
	
	public void deleteData() throws Exception
	{
	}
	
	/**
	 * Maps the whole source file read-only and writes that buffer to dest in a single write call;
	 * both channels are closed in finally even if mapping or writing fails.
	 */
	private void copyFile(File source, File dest) throws IOException
	{
		logger.debug("Source: " + source.getAbsolutePath());
		logger.debug("Dest: " + dest.getAbsolutePath());
		
	    FileChannel in = null, out = null;
	    try {
	        in = new FileInputStream(source).getChannel();
	        out = new FileOutputStream(dest).getChannel();

	        long size = in.size();
	        MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

	        out.write(buf);

	    } finally {
	        if (in != null) {
	            in.close();
	        }
	        if (out != null) {
	            out.close();
	        }
	    }
	}

	
	// getter + setter-Methoden
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}

	
	// Hilfsmethoden
	public static File getOldFileVersionFile(String dbFileName) 
	{
		// Appends the suffix to the base name, e.g. "./data/x/db" gives "./data/x/db.data.db".
		return new File(dbFileName + ".data.db");
	}
	
	public static File getNewFileVersionFile(String dbFileName) 
	{
		return new File(dbFileName + ".mv.db");
	}
	
	public static boolean oldFileExists(String dbFileName)
	{
		File file = getOldFileVersionFile(dbFileName);
		// True only for an existing regular file; a directory with that name counts as absent.
		return ((file.exists()) && (file.isFile()));
	}
	
	public static boolean newFileExists(String dbFileName)
	{
		File file = getNewFileVersionFile(dbFileName);
		return ((file.exists()) && (file.isFile()));
	}
	
}
