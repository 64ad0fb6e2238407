/*
 * Binds a padding element, one per Block, with optional text content and four Integer attributes
 * for left, top, right and bottom.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "padding", propOrder = {
        "value"
})
public class Padding {
    @XmlValue
    protected String value;
    // Each side is null when its attribute is absent. For example, a padding with only left="4"
    // gives getLeft 4 and null for the other three sides, so callers must handle null before doing
    // arithmetic.
    @XmlAttribute
    protected Integer left;
    @XmlAttribute
    protected Integer top;
    @XmlAttribute
    protected Integer right;
    @XmlAttribute
    protected Integer bottom;
    // Returns the element's text, which is separate from the four side attributes.
    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public Integer getLeft() {
        return left;
    }

    public void setLeft(Integer value) {
        this.left = value;
    }


    public Integer getTop() {
        return top;
    }


    public void setTop(Integer value) {
        this.top = value;
    }


    public Integer getRight() {
        return right;
    }


    public void setRight(Integer value) {
        this.right = value;
    }


    public Integer getBottom() {
        return bottom;
    }


    public void setBottom(Integer value) {
        this.bottom = value;
    }

}
