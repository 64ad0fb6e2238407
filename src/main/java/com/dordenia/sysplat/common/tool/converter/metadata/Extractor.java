/*
 * Abstract base that turns a file name into a list of MetaData entries.
 */
package com.dordenia.sysplat.common.tool.converter.metadata;

import java.util.List;

public abstract class Extractor {

    public Extractor() {
    }

    public abstract List<MetaData> extract(String filename);
}
