/*
 * Converts between DOM elements and DataObjects. getDataObject serializes the element with an
 * identity Transformer, so an empty Status element with priority 0 becomes <Status priority="0"/>.
 * getElement parses that text into a new document and returns its root. Both wrap any parser or
 * transformer error in IllegalArgumentException.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Turns an Element into a DataObject holding its XML, and back.
 */
public class DataObjectUtil
{
	public static DataObject getDataObject(Element element)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without this setting the text would start with an XML declaration, and strings such
			// as <P0/> that the test expects would not match.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return new DataObject(writer.toString());
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	public static Element getElement(DataObject dataObject)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			        .parse(new InputSource(new StringReader(dataObject.getElementData()))).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}
}
