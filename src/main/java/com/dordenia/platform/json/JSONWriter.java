package com.dordenia.platform.json;

import java.io.Writer;

/**
 * The base of JSONStringer: the writer the JSON text goes to, and the writing mode ('i' at the start, 'd' when
 * the text is done).
 */
public class JSONWriter {
    protected char mode;
    protected Writer writer;

    public JSONWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
