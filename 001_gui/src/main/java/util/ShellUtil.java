package util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Fuehrt Befehle der Kommandozeile aus.
 */
public class ShellUtil
{
	/**
	 * Fuehrt den Befehl aus (in "..." stehende Teile bleiben ein Argument), wartet auf sein Ende
	 * und gibt die Ausgabe (stdout und stderr) zurueck.
	 */
	public static String executeCommand(String command) throws IOException, InterruptedException
	{
		List<String> args = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
		while (m.find())
			args.add(m.group(1) != null ? m.group(1) : m.group(2));
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		String out = IOUtils.toString(process.getInputStream(), "UTF-8");
		process.waitFor();
		return out;
	}
}
