package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element ref="head"/>
 *         &lt;element ref="tabletpl" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "head", "tabletpl" })
@XmlRootElement(name = "layouttemplate")
public class Layouttemplate {

	// Unlike tabletpl, head is not created lazily, so getHead returns null until it is set or
	// unmarshalled.
	@XmlElement(required = true)
	protected Head head;
	// The propOrder fixes marshalled element order as head first, then the tabletpl entries.
	@XmlElement(required = true)
	protected List<Tabletpl> tabletpl;

	/**
	 * Gets the value of the head property.
	 * 
	 * @return possible object is {@link Head }
	 * 
	 */
	public Head getHead() {
		return head;
	}

	/**
	 * Sets the value of the head property.
	 * 
	 * @param value
	 *            allowed object is {@link Head }
	 * 
	 */
	public void setHead(Head value) {
		this.head = value;
	}

	/**
	 * Gets the value of the tabletpl property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the tabletpl property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTabletpl().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Tabletpl }
	 * 
	 * 
	 */
	public List<Tabletpl> getTabletpl() {
		// Created lazily so callers never get null. The list is live, and LayoutTplConverter
		// searches it by name for the table to flatten.
		if (tabletpl == null) {
			tabletpl = new ArrayList<Tabletpl>();
		}
		return this.tabletpl;
	}
}
