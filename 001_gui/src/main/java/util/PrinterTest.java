/*
 * Finds the parallel port named LPT1 among the javax.comm port identifiers, opens it, fills a
 * fixed label command template with sample values and writes it to the port; all of this runs
 * inside the constructor, which main simply invokes.
 */
package util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.ParallelPort;
import javax.comm.PortInUseException;

public class PrinterTest {
	public PrinterTest(){
	Enumeration en = CommPortIdentifier.getPortIdentifiers();
	while(en.hasMoreElements()){
		CommPortIdentifier cpi = (CommPortIdentifier)en.nextElement();
		if (cpi.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
			// Only a port named exactly LPT1 is used; if none matches, the loop ends without
			// writing anything.
			if(cpi.getName().equals("LPT1")){
				try {
					// Waits up to 1000 ms for ownership; if the port stays held,
					// PortInUseException is printed and the loop moves on.
					ParallelPort lpt1 = (ParallelPort)cpi.open("LPT1Test", 1000);
					OutputStreamWriter out = new OutputStreamWriter(lpt1.getOutputStream());
					
					// LABEL SETTINGS
					String template = 
						"'D0400,0980,0270\n"+
						"'C\n"+
						"'@003;+0180\n"+
						"'XB00;0000,0000,r,P5,F0,T24,D00,G2,RF0F1E214,L31,V1\n"+          // RFID
						"'PV01;0030,0170,0100,0150,B,00,B\n"+                                                    // STARTNUMMER
						"'PV02;0350,0100,0040,0060,B,00,B\n"+                                                    // NAME	
						"'PV03;0500,0250,0020,0030,B,00,B\n"+                                                    // CHIP-ID
						"'PV04;0030,0250,0020,0030,B,00,B\n"+                                                    // RUN NUMBER
						"'RB00;<RFID24>\n"+
						"'RV01;<STARTNUMMER>\n"+	
						"'RV02;<NAMEUNDVORNAME>\n"+
						"'RV03;ID: 00<RFID24>\n"+
						"'RV04;Lauf <LAUFNR>\n"+	
						"'XS;I,<KOPIEN>,0003C5101\n";   
						
					
					// replaceAll replaces every occurrence, so both uses of the RFID placeholder
					// get the same value.
					template = template.replaceAll("<RFID24>", "000000000000000000000001");
					template = template.replaceAll("<STARTNUMMER>", "1");
					template = template.replaceAll("<NAMEUNDVORNAME>", " ");
					template = template.replaceAll("<LAUFNR>", "1");
					template = template.replaceAll("<KOPIEN>", "001");
					
					try {
						out.write(template);
					} finally {
						// The nested finally blocks close the port even when writing or closing
						// the writer throws.
						try {
							out.close();
						} finally {
							lpt1.close();
						}
					}
				} 
				catch (PortInUseException e) {System.err.println(e.toString());} 
				catch (IOException e) {System.err.println(e.toString());}
			}
		}
		
	}
	}
	public static void main(String[] args){
		new PrinterTest();
	}
	
}
