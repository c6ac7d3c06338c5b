/*
 * Checks Format and StringUtils against fixed input and output pairs: time and timestamp text with
 * milliseconds, decimal text in both directions, H2 timestamp text and the empty check.
 */
package de.obbevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.text.ParseException;

import org.junit.Test;

/**
 * The members the desktop program uses: times with milliseconds, decimal comma, null-safe
 * timestamps, H2 timestamp text and the plain empty check.
 */
public class FormatAdditionsTest
{
	@Test
	public void formatsAndParses() throws Exception
	{
		Timestamp t = Timestamp.valueOf("2024-06-01 10:30:00.25");
		// A fraction of .25 is 250 ms, padded to three digits after the comma.
		assertEquals("10:30:00,250", Format.formatLongTime(t));
		assertEquals("01.06.2024 10:30:00,250", Format.formatTimestamp(t, "dd.MM.yyyy HH:mm:ss,SSS"));
		// A null timestamp gives an empty string instead of an exception.
		assertEquals("", Format.formatTimestamp(null, "dd.MM.yyyy"));

		assertEquals("1,5", Format.formatDecimal(1.5));
		// A whole number drops the fraction entirely instead of printing "2,0".
		assertEquals("2", Format.formatDecimal(2.0));
		assertEquals(1.125, Format.parseDecimal("1,125"), 0);
		// Parsing accepts both the decimal comma and a dot.
		assertEquals(1.5, Format.parseDecimal("1.5"), 0);
		try
		{
			Format.parseDecimal("1x");
			fail();
		}
		catch (NumberFormatException e)
		{
		}
	}

	@Test
	public void parsesH2Text() throws Exception
	{
		assertEquals(Timestamp.valueOf("2024-06-01 10:30:00.1").getTime(), Format.parseH2Date("2024-06-01 10:30:00.1").getTime());
		assertEquals("01.06.2024", Format.formatDate(Format.parseH2Date("2024-06-01")));
		// Empty text gives null, while German date text in the next step throws ParseException.
		assertNull(Format.parseH2Date(""));
		try
		{
			Format.parseH2Date("01.06.2024");
			fail();
		}
		catch (ParseException e)
		{
		}
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		// Whitespace alone does not count as empty.
		assertFalse(StringUtils.isEmpty(" "));
	}
}
