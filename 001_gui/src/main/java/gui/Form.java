package gui;

/**
 * Interface für div. zustandsgesteuerte Methoden einer Masken
 *
 */
public interface Form {

	/**
	 * create Main-Panel werden Formular anlegt
	 */
	public void createForm();

}
