/*
 * Loads a semicolon-separated table of country codes and names once, at construction, into a map,
 * and then turns codes into display names. A missing file only logs a warning and leaves the map
 * empty, so every lookup falls back to the code itself.
 */
package data.lookup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import de.obbevo.util.Nvl;

public class Country {

	public static final String FILE_NAME = "./cfg/countries_de_DE.csv";

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Kept as a field, so it still holds the previous line's code when a line yields no tokens.
	 */
	String value = null;
	HashMap<String,String> countries = new HashMap<String,String>();

	public Country() {
		File file = new File(FILE_NAME);
		BufferedReader r = null;
		String line;
		StringTokenizer st;

		try {
			if (!file.exists()) {
				log.warn("Die Ländertabelle konnte nicht geladen werden, da die Datei " + FILE_NAME + " nicht vorhanden ist.");
				return;
			}

			r = new BufferedReader(new FileReader(file));
			while ((line = r.readLine()) != null) {
				try {
					// Columns are code, description and a favorite flag; the flag is read but
					// never stored.
					st = new StringTokenizer(line, ";", false);
					String description = null;
					String favorite = "N";
					int col = 0;

					while (st.hasMoreElements()) {
						// Codes are stored upper-cased, so a row with "de" is found only under
						// "DE".
						if (col == 0) value = Nvl.nvl(((String)st.nextElement()).toUpperCase(), "");

						else if (col == 1) description = Nvl.nvl((String)st.nextElement(), "");

						else if (col == 2) favorite = Nvl.nvl((String)st.nextElement(), "N");

						col++;
					}

					// The "CODE" check skips a header row. A line without a description column
					// leaves description null, and isEmpty then throws; the inner catch swallows
					// this, so only that line is dropped.
					if (!value.isEmpty() && !value.equalsIgnoreCase("CODE") && !description.isEmpty()) countries.put(value, description);

				} catch (Exception ignore) {
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);

		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	public String getCountryName(String countryCode) {
		// The lookup is case-sensitive, unlike the stored keys, so a lower-case code comes back
		// unchanged.
		if (countries != null && countries.containsKey(countryCode)) return countries.get(countryCode);

		return countryCode;
	}

}
