package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "accessors", propOrder = {
        "accessor"
})
public class Accessors {

    // Holds every accessor child in document order. It stays null until unmarshalling fills it or
    // the getter first runs.
    @XmlElement(required = true)
    protected List<Accessor> accessor;

    /**
     * Gets the value of the accessor property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the accessor property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAccessor().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Accessor }
     * 
     * 
     */
    public List<Accessor> getAccessor() {
        // Creating the list on demand means callers never see null and can add items to it
        // directly. Changes land in this bound object.
        if (accessor == null) {
            accessor = new ArrayList<Accessor>();
        }
        return this.accessor;
    }

}
