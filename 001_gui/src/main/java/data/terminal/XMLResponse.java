/*
 * Base for responses that arrive as XML text: the constructor stores the raw string, and
 * subclasses call parse to build the JDOM document in doc, which stays null until then.
 */
package data.terminal;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public abstract class XMLResponse {
	protected String response;
	protected Document doc;
	
	public XMLResponse(String response) {
		this.response = response;
	}
	
	protected void parse() throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// no external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Malformed text throws JDOMException and leaves doc unchanged.
		doc = builder.build(new StringReader(response));
	}
	
	public String getResponse() {
		return response;
	}
}
