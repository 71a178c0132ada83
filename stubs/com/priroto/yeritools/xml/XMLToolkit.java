/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLToolkit {

	/**
	 * The element children, in document order.
	 */
	public static List<Element> getChildElements(Element element) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				list.add((Element) node);
			}
		}
		return list;
	}

	public static String getHeaderString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}

	private XMLToolkit() {
	}
}
