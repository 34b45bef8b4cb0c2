/*
 * Checks three things about the exception classes: messages looked up by ID with arguments, a
 * round trip through the XML that toXml writes and the getXxxFromXml readers read back, and
 * findWrappedException walking a cause chain for an ID. The helper toXmlParams joins the two XML
 * steps.
 */
package com.dalnonex.common.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.common.xml2.XmlUtilities;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;

import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

/**
 * Messages looked up by ID, the XML form of the exceptions and the search of a cause chain by ID.
 */
public class DalnonexExceptionTest
{
	/**
	 * Writes either exception type with its own toXml, parses the text and returns the
	 * /exception/params node, which the readers take as input. Any other type fails the cast.
	 */
	private static XmlNode toXmlParams(Object oException) throws Exception
	{
		StringWriter oOut = new StringWriter();
		XMLStreamWriter oWriter = XmlUtilities.getXMLStreamWriter(oOut);
		if (oException instanceof ConductorException)
		{
			((ConductorException) oException).toXml(oWriter);
		}
		else
		{
			((InstrumentationException) oException).toXml(oWriter);
		}
		// The flush must come before the StringWriter is read, or buffered output could be missing
		// from the parsed text.
		oWriter.flush();
		return new XmlDocument(oOut.toString()).selectSingleNode("/exception/params");
	}

	@Test
	public void messageIsLookedUpByIdWithArgumentsAndAnUnknownIdComesBackAsTheId()
	{
		String strMessage = new InstrumentationException(InstrumentationException.c_strFileNotFound, new Object[] { "a.xml" }).getMessage();
		// The message holds the argument and lacks the class prefix, which shows the ID was
		// resolved and not echoed.
		assertTrue(strMessage, strMessage.contains("a.xml") && !strMessage.startsWith("InstrumentationException."));
		assertFalse(new CommonException(CommonException.c_strNotWellFormedXML).getMessage().startsWith("CommonException."));
		// An ID with no entry comes back unchanged as the message, even when arguments are given.
		assertEquals("No.Such.Id", new ConductorException("No.Such.Id", new Object[] { "x" }).getMessage());
	}

	@Test
	public void exceptionsComeBackFromTheirXmlWithIdArgumentsAndFatalFlag() throws Exception
	{
		// The '<' in the argument checks that it is escaped when written and restored when read.
		InstrumentationException oInstrumentation = new InstrumentationException(InstrumentationException.c_strFileNotFound, new Object[] { "a<b.xml" });
		InstrumentationException oInstrumentationBack = InstrumentationException.getInstrumentationExceptionFromXml(toXmlParams(oInstrumentation));
		assertEquals(oInstrumentation.getMessage(), oInstrumentationBack.getMessage());
		assertEquals(Arrays.<Object>asList("a<b.xml"), oInstrumentationBack.getArguments());

		ConductorException oConductor = new ConductorException(ConductorException.c_strUnknownHost, new Object[] { "h", 80 });
		oConductor.setIsFatal(false);
		ConductorException oConductorBack = ConductorException.getConductorExceptionFromXml(toXmlParams(oConductor));
		assertEquals(ConductorException.c_strUnknownHost, oConductorBack.getMessageID());
		// The integer 80 comes back as the string "80", so arguments lose their type in the XML.
		assertEquals(Arrays.<Object>asList("h", "80"), oConductorBack.getArguments());
		assertFalse(oConductorBack.isFatal());
		// An exception with no setIsFatal call reads back as fatal.
		assertTrue(ConductorException.getConductorExceptionFromXml(toXmlParams(new ConductorException("x"))).isFatal());
	}

	@Test
	public void wrappedExceptionIsFoundByIdPastExceptionsWithoutId()
	{
		ConductorException oInner = new ConductorException(ConductorException.c_strUnknownHost, new Object[] { "h" });
		CommonException oOuter = new CommonException((String) null, oInner);
		RuntimeException oTop = new RuntimeException(oOuter);
		// The search passes both the RuntimeException and the CommonException built with a null ID
		// before it reaches the inner one.
		assertSame(oInner, DalnonexException.findWrappedException(oTop, ConductorException.c_strUnknownHost));
		assertNull(DalnonexException.findWrappedException(oTop, ConductorException.c_strUnableToConnect));
	}

	@Test
	public void searchOfACyclicCauseChainEnds()
	{
		CommonException oFirst = new CommonException("A");
		CommonException oSecond = new CommonException("B");
		oFirst.initCause(oSecond);
		// Each exception is now the other's cause. Finding B and getting null for C shows the walk
		// stops on a cycle.
		oSecond.initCause(oFirst);
		assertSame(oSecond, DalnonexException.findWrappedException(oFirst, "B"));
		assertNull(DalnonexException.findWrappedException(oFirst, "C"));
	}
}
