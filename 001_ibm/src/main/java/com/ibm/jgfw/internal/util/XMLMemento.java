package com.ibm.jgfw.internal.util;

import com.ibm.jgfw.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * IMemento kept in an XML element: each value is an attribute of the element and each child is a
 * child element named by its type.
 */
public class XMLMemento implements IMemento {

	protected Document document;
	protected Element element;

	protected XMLMemento(Document document, Element element) {
		this.document = document;
		this.element = element;
	}

	/**
	 * Creates an empty document whose root element has the given type.
	 */
	public static XMLMemento createWriteRoot(String type) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element element = document.createElement(type);
			document.appendChild(element);
			return new XMLMemento(document, element);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a document and returns its root, or null when the stream cannot be read or parsed. The
	 * stream is left open for the caller to close.
	 */
	public static XMLMemento loadMemento(InputStream in) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return new XMLMemento(document, document.getDocumentElement());
		} catch (Exception e) {
			Trace.trace((byte) 3, "Could not read memento", e);
			return null;
		}
	}

	/**
	 * Writes the whole document as indented UTF-8 XML. The stream is left open.
	 */
	public void save(OutputStream out) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Could not save memento", e);
		}
	}

	public IMemento createChild(String type) {
		Element child = document.createElement(type);
		element.appendChild(child);
		return new XMLMemento(document, child);
	}

	public IMemento[] getChildren(String type) {
		NodeList nodes = element.getChildNodes();
		int size = nodes.getLength();
		List list = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && type.equals(node.getNodeName()))
				list.add(new XMLMemento(document, (Element) node));
		}
		IMemento[] children = new IMemento[list.size()];
		list.toArray(children);
		return children;
	}

	public String getString(String key) {
		if (!element.hasAttribute(key))
			return null;
		return element.getAttribute(key);
	}

	public Integer getInteger(String key) {
		String s = getString(key);
		if (s == null)
			return null;
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			Trace.trace((byte) 3, "Not an integer: " + key + "=" + s);
			return null;
		}
	}

	public Boolean getBoolean(String key) {
		String s = getString(key);
		if (s == null)
			return null;
		return Boolean.valueOf(s.trim());
	}

	public void putString(String key, String value) {
		if (value == null)
			element.removeAttribute(key);
		else
			element.setAttribute(key, value);
	}

	public void putInteger(String key, int value) {
		element.setAttribute(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		element.setAttribute(key, String.valueOf(value));
	}
}
