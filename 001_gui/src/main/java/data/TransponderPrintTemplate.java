/*
 * Splits a text template file into a header part and a per-line part using marker lines. Lines
 * between a begin marker and an end marker go to the line template, and all other lines go to the
 * header. The marker lines themselves are dropped.
 */
package data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TransponderPrintTemplate {

	public static final String BEGIN_LINE = "<begin:line>";
	public static final String END_LINE = "<end:line>";
	
	private String headerTemplate;
	private String lineTemplate;
	
	public void setHeaderTemplate(String headerTemplate) {
		this.headerTemplate = headerTemplate;
	}
	public String getHeaderTemplate() {
		return headerTemplate;
	}
	public void setLineTemplate(String lineTemplate) {
		this.lineTemplate = lineTemplate;
	}
	public String getLineTemplate() {
		return lineTemplate;
	}
	
	public static TransponderPrintTemplate readFromFile(File file) throws IOException{
		TransponderPrintTemplate template = new TransponderPrintTemplate();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))){
			String line = null;
			StringBuffer sbh = new StringBuffer();
			StringBuffer sbl = new StringBuffer();
			// sbc is the buffer currently receiving lines. It starts at the header.
			StringBuffer sbc = sbh;
			while((line = reader.readLine()) != null){
				// Lowercasing the line makes the marker match case-insensitive. Any text after a
				// marker on its line is discarded. Header lines before and after the block are
				// joined.
				if(line.toLowerCase().startsWith(TransponderPrintTemplate.BEGIN_LINE)){
					sbc = sbl;
				}
				else if(line.toLowerCase().startsWith(TransponderPrintTemplate.END_LINE)) {
					sbc = sbh;
				}
				else {
					sbc.append(line);
					// Every kept line gets "\n" whatever its original separator, and an empty file
					// gives two empty templates.
					sbc.append("\n");
				}
			}
			template.setHeaderTemplate(sbh.toString());
			template.setLineTemplate(sbl.toString());
		}			
		return template;
	}
}
