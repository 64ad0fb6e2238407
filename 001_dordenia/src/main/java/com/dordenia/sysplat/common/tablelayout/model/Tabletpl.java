package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="tr" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NCName">
 *             &lt;pattern value="\w+"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="bgimg">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="bgcolor">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="scroll">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="border">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="scrollx">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="scrolly">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType">
 *             &lt;minLength value="0"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tr" })
@XmlRootElement(name = "tabletpl")
public class Tabletpl {

	// Has no annotation, so field access maps it to the repeated tr elements, in the order given
	// by propOrder.
	protected List<Tr> tr;
	// Optional attributes like this one are kept as raw strings with no parsing. They are null
	// when the attribute is absent, and an empty value is allowed.
	@XmlAttribute(name = "bgcolor")
	@XmlSchemaType(name = "anySimpleType")
	protected String bgcolor;
	@XmlAttribute(name = "bgimg")
	@XmlSchemaType(name = "anySimpleType")
	protected String bgimg;
	@XmlAttribute(name = "border")
	@XmlSchemaType(name = "anySimpleType")
	protected String border;
	// On unmarshal, whitespace is collapsed: leading and trailing spaces are removed and inner
	// runs become one space, so " main " is read as "main". LayoutTplConverter compares this value
	// to the domain with equals.
	@XmlAttribute(name = "name")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NCName")
	protected String name;
	// Stored verbatim. Unlike name, no adapter changes its whitespace.
	@XmlAttribute(name = "scroll")
	@XmlSchemaType(name = "anySimpleType")
	protected String scroll;
	@XmlAttribute(name = "scrollx")
	@XmlSchemaType(name = "anySimpleType")
	protected String scrollx;
	@XmlAttribute(name = "scrolly")
	@XmlSchemaType(name = "anySimpleType")
	protected String scrolly;

	/**
	 * Gets the value of the tr property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the tr property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTr().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Tr }
	 * 
	 * 
	 */
	public List<Tr> getTr() {
		// Created lazily so callers never get null. Rows added to this list are marshalled with
		// the table.
		if (tr == null) {
			tr = new ArrayList<Tr>();
		}
		return this.tr;
	}

	/**
	 * Gets the value of the bgcolor property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBgcolor() {
		return bgcolor;
	}

	/**
	 * Sets the value of the bgcolor property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBgcolor(String value) {
		this.bgcolor = value;
	}

	/**
	 * Gets the value of the bgimg property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBgimg() {
		return bgimg;
	}

	/**
	 * Sets the value of the bgimg property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBgimg(String value) {
		this.bgimg = value;
	}

	/**
	 * Gets the value of the border property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBorder() {
		return border;
	}

	/**
	 * Sets the value of the border property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBorder(String value) {
		this.border = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// Null when the attribute is absent. LayoutTplConverter calls equals on this value, so
		// tables it scans need a name.
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		// Set directly, not through the adapter, so whitespace here is kept exactly as given.
		this.name = value;
	}

	/**
	 * Gets the value of the scroll property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScroll() {
		return scroll;
	}

	/**
	 * Sets the value of the scroll property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScroll(String value) {
		this.scroll = value;
	}

	/**
	 * Gets the value of the scrollx property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScrollx() {
		return scrollx;
	}

	/**
	 * Sets the value of the scrollx property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScrollx(String value) {
		this.scrollx = value;
	}

	/**
	 * Gets the value of the scrolly property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getScrolly() {
		return scrolly;
	}

	/**
	 * Sets the value of the scrolly property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setScrolly(String value) {
		this.scrolly = value;
	}

}
