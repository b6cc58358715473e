/*
 * Makes a new empty DOM document for building elements and turns a parser configuration error into
 * IllegalStateException.
 */
package com.me.opmanager.extranet.utils.common;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * DOM helpers.
 */
public class XmlParseUtil
{
	public static Document createNewDocument()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
