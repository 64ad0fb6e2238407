/*
 * Moves data between dom4j elements, JAXB objects and a storage form of XML built from collection,
 * block and field elements. convertToDBXML looks up each child's dotted path in the supplied map
 * to decide whether it becomes a typed field, a nested collection or a block of repeated entries.
 * convertFromDBXML walks that form back into plain tags named by the name attributes. Both parse
 * through Utils.getRoot and recurse on each child's asXML text. The JAXB helpers log failures and
 * return "" or null rather than throwing.
 */
package com.dordenia.platform.util;

import com.dordenia.platform.util.log.OriLog;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.dom4j.Element;

public class XMLUtils
{
    

    /**
     * Appends deep copies of source's direct children to dest, leaving source untouched.
     */
    public static void elementCopy (Element source, Element dest) {
	List<Element> bweles = source.elements();
	for (Element el : bweles) {
	    dest.add(el.createCopy());
	}
    }
    /**
     * Marshals obj with a context built for its runtime class and decodes the bytes as UTF-8,
     * JAXB's default output encoding.
     */
    public static String buildXML(Object obj) {
	try {
	    JAXBContext jc = JAXBContext.newInstance(obj.getClass());
	    Marshaller m = jc.createMarshaller();
	    ByteArrayOutputStream w = new ByteArrayOutputStream();
	    m.marshal(obj, w);
	    byte[] bytes = w.toByteArray();
	    w.close();
	    return new String(bytes,"utf-8");
	} catch (Exception ex) {
	    OriLog.getLogger(XMLUtils.class).error(OriLog.logStack(ex));
	}
	return "";
    }
    

    /**
     * Returns null, after logging, when the context cannot be built for c or the text does not
     * unmarshal.
     */
    public static Object buildObject(String bw, Class c) {
	Object object = null;
	try {
	    JAXBContext jc = JAXBContext.newInstance(c);
	    Unmarshaller u = jc.createUnmarshaller();
	    StringReader in = new StringReader(bw);
	    // external entities are not resolved
	    XMLInputFactory xif = XMLInputFactory.newFactory();
	    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
	    object = u.unmarshal(xif.createXMLStreamReader(in));
	} catch (Exception ex) {
	    OriLog.getLogger(XMLUtils.class).error(OriLog.logStack(ex));
	}
	return object;
    }
    
    /**
     * With map {item: block} and fathername "", "<order><item>a</item><item>b</item></order>"
     * gives a collection named order holding a block named item with size 2. That block holds two
     * collections, each wrapping an unnamed field. Unmapped paths become fields of datatype
     * "string". Text that does not parse leaves root null, and the next line throws.
     */
    public static Element convertToDBXML(String xml, String fathername, HashMap map) {
	Element root = Utils.getRoot(xml);
	String name = root.getName();
	Element retroot = Utils.createElement("collection", name);
	List<Element> elements = root.elements();
	for (Element ele : elements) {
	    String isprocess = ele.attributeValue("isprocess");
	    if (isprocess != null) {
		continue;
	    }
	    String fname = ele.getName();
	    String pathkey = fathername.length()>0?fathername+"."+fname:fname;
	    String type = (String)map.get(pathkey);
	    if (type==null) {
		type = "string";
	    }
	    if (type.equalsIgnoreCase("block")) {
		// All same-named siblings are gathered on first encounter, and each gets isprocess="true".
		// The loop's check then skips them later, so each name yields one block.
		List<Element> beles = root.elements(fname);
		Element b = Utils.createElement("block", fname);
		b.addAttribute("size", ""+beles.size());
		for (Element bele : beles) {
		    Element c = null;
		    if (bele.isTextOnly()) {
			c = Utils.createElement("collection", fname);
			Element f = Utils.createElement("field");
			f.setText(bele.getText().trim());
			c.add(f);
		    }
		    else {
			c = XMLUtils.convertToDBXML(bele.asXML(), pathkey, map);
			c.setName("collection");
		    }
		    b.add(c);
		    bele.addAttribute("isprocess", "true");
		}
		retroot.add(b);
	    }
	    else if (type.equalsIgnoreCase("collection")) {
		Element c = XMLUtils.convertToDBXML(ele.asXML(), pathkey, map);
		retroot.add(c);
	    }
	    else {
		Element f = Utils.createElement("field", fname);
		f.addAttribute("datatype", type);
		f.setText(ele.getText().trim());
		retroot.add(f);
	    }
	}
	return retroot;
    }

    /**
     * A field without a name, which convertToDBXML writes inside text-only block entries, makes
     * the call return null. The block branch uses that null to rebuild an fname tag from the
     * entry's field text, so the earlier example returns item tags "a" and "b". Datatype
     * attributes are dropped.
     */
    public static Element convertFromDBXML(String xml) {
	Element root = Utils.getRoot(xml);
	String name = root.attributeValue("name");
	Element retroot = Utils.createElement(name);
	List<Element> elements = root.elements();
	for (Element ele : elements) {
	    String type = ele.getName();
	    String fname = ele.attributeValue("name");
	    if (fname==null && type.equalsIgnoreCase("field")) {
		return null;
	    }
	    if (type.equalsIgnoreCase("collection")) {
		Element c = XMLUtils.convertFromDBXML(ele.asXML());
		// A null from a nested collection is passed up, so the whole conversion yields null.
		if (c == null) {
		    return null;
		}
		retroot.add(c);
	    }
	    else if (type.equalsIgnoreCase("block")) {
		List<Element> beles = ele.elements();
		for (Element bele : beles) {
		    Element c = XMLUtils.convertFromDBXML(bele.asXML());
		    if (c == null) {
			c = Utils.createElement(fname);
			c.setText(bele.element("field").getText().trim());
		    }
		    retroot.add(c);
		}
	    }
	    else {
		Element f = Utils.createElement(fname);
		f.setText(ele.getText().trim());
		retroot.add(f);
	    }
	}
	return retroot;
    }

}
