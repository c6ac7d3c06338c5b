/*
 * String keys for the top-level menu columns (file, preparation, race, result, extras, windows and
 * help), plus a separate key for the file exit entry.
 */
package gui;

/*****************************************************
 * Festlegen der Menüspalten
 *******************************
* SpaltenDefinition über String
******************************************************/
public interface MenuName
{
	public static final String FILE = "File";
	public static final String FILE_EXIT = "FileExit";
	public static final String PREPARATION = "Preparation";
	public static final String RACE = "Race";
	public static final String RESULT = "Result";
	public static final String EXTRAS = "Extras";
	public static final String WINDOWS = "Windows";
	public static final String HELP = "Help";
}
