/*
 * Input kinds a Converter declares through its constructor.
 */
package com.dordenia.sysplat.common.tool.converter;

public enum InDataType {

    PDF,
    MSOFFICE,
    HTML,
    TXT,
}
