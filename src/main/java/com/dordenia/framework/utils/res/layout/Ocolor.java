/*
 * Binds a color element whose text content is value. Its attributes give a name, integer red,
 * green and blue channels, and a float alpha. Every field has a getter and a setter, so code can
 * also build colors before marshalling.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ocolor", propOrder = {
    "value"
})
public class Ocolor {

    @XmlValue
    protected String value;
    @XmlAttribute
    protected String name;
    // Integer wrappers keep absence visible: a missing channel reads as null, not 0. Callers must
    // check for null before unboxing, or a NullPointerException follows.
    @XmlAttribute
    protected Integer red;
    @XmlAttribute
    protected Integer green;
    @XmlAttribute
    protected Integer blue;
    // alpha is null when the attribute is absent, and no range is checked here.
    @XmlAttribute
    protected Float alpha;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getRed() {
        return red;
    }


    public void setRed(Integer value) {
        this.red = value;
    }

    public Integer getGreen() {
        return green;
    }

    public void setGreen(Integer value) {
        this.green = value;
    }

    public Integer getBlue() {
        return blue;
    }


    public void setBlue(Integer value) {
        this.blue = value;
    }

    public Float getAlpha() {
        return alpha;
    }


    public void setAlpha(Float value) {
        this.alpha = value;
    }

}
