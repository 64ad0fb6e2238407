/*
 * JAXB binding for a list of filetype child elements, each unmarshalled into a FileType.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "supporttypes", propOrder = {
    "filetype"
})
public class SupportTypes {

    @XmlElement(required = true)
    protected List<FileType> filetype;

    // Creates the list lazily, so callers never get null, and hands back the live field.
    public List<FileType> getFileType() {
        if (filetype == null) {
            filetype = new ArrayList<>();
        }
        return filetype;
    }
}
