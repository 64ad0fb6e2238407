package com.dordenia.sysplat.common.tablelayout.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface of the layout template model.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class LayoutObjFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes of the layout template model.
	 * 
	 */
	public LayoutObjFactory() {
	}

	/**
	 * Create an instance of {@link Tabletpl }
	 * 
	 */
	public Tabletpl createTabletpl() {
		// JAXB finds this factory through @XmlRegistry. Each method returns a new instance with
		// every field unset and every list still null.
		return new Tabletpl();
	}

	/**
	 * Create an instance of {@link Tr }
	 * 
	 */
	public Tr createTr() {
		return new Tr();
	}

	/**
	 * Create an instance of {@link Td }
	 * 
	 */
	public Td createTd() {
		return new Td();
	}

	/**
	 * Create an instance of {@link Layouttemplate }
	 * 
	 */
	public Layouttemplate createLayouttemplate() {
		return new Layouttemplate();
	}

}
