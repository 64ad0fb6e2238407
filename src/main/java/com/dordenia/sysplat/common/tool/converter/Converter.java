/*
 * Base for byte-to-plain-text converters, each tagged with the input kind it handles.
 */
package com.dordenia.sysplat.common.tool.converter;

public abstract class Converter {

    InDataType type;

    public Converter(InDataType type) {
        this.type = type;
    }

    public InDataType getProcType() {
        return type;
    }

    public abstract String getPlainText(byte[] content);
}
