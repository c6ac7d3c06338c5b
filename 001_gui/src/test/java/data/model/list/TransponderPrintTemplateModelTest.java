/*
 * Checks that the template combo model lists the shipped template first as Standard, and that its
 * file splits into a header and a six-line label template containing the <rfid> line.
 */
package data.model.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.TransponderPrintTemplate;
import data.model.combobox.common.JxComboBoxModelValue;

import java.io.File;

import org.junit.Test;

/**
 * The shipped transponder-print template is offered and splits into header and label line.
 */
public class TransponderPrintTemplateModelTest {

	@Test
	public void shippedTemplateIsListedAndReadable() throws Exception {
		TransponderPrintTemplateModel model = new TransponderPrintTemplateModel();
		JxComboBoxModelValue standard = model.getElementAt(0);
		assertEquals("Standard", standard.toString());

		// The combo value is the template's file path, which is read directly here.
		TransponderPrintTemplate template = TransponderPrintTemplate.readFromFile(new File(standard.getValue()));
		assertTrue(template.getHeaderTemplate().startsWith("'D0400"));
		assertEquals(6, template.getLineTemplate().split("\n").length);
		assertTrue(template.getLineTemplate().contains("'RB00;<rfid>\n"));
	}
}
