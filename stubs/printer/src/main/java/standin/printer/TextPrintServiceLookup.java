package standin.printer;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stand-in for the label printer (a device) that TransponderPrintManager asks for as the default
 * print service. Found through META-INF/services after the platform's own lookup, so a real default
 * printer of the machine still comes first. It offers one text printer, "Generic / Text Only"; the
 * program then hands its file to the editor "notepad /p", whose stand-in is ../../bin/notepad.
 */
public class TextPrintServiceLookup extends PrintServiceLookup {

	static final PrintService TEXT_PRINTER = new TextPrinter();

	@Override
	public PrintService getDefaultPrintService() {
		return TEXT_PRINTER;
	}

	@Override
	public PrintService[] getPrintServices() {
		return new PrintService[] { TEXT_PRINTER };
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		if (flavor == null || TEXT_PRINTER.isDocFlavorSupported(flavor))
			return getPrintServices();
		return new PrintService[0];
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	/** Named only; printing goes through the editor stand-in, not through a print job. */
	static class TextPrinter implements PrintService {

		public String getName() {
			return "Generic / Text Only";
		}

		public DocPrintJob createPrintJob() {
			throw new UnsupportedOperationException("Stand-in: gedruckt wird über notepad /p");
		}

		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		public PrintServiceAttributeSet getAttributes() {
			return new HashPrintServiceAttributeSet();
		}

		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return null;
		}

		public DocFlavor[] getSupportedDocFlavors() {
			return new DocFlavor[] { DocFlavor.INPUT_STREAM.TEXT_PLAIN_HOST };
		}

		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return DocFlavor.INPUT_STREAM.TEXT_PLAIN_HOST.equals(flavor);
		}

		public Class<?>[] getSupportedAttributeCategories() {
			return new Class<?>[0];
		}

		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return false;
		}

		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return null;
		}

		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			return false;
		}

		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return attributes;
		}

		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}
	}
}
