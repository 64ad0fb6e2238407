/*
 * Builds JSON text in an in-memory StringWriter; toString gives that text only while the inherited
 * mode is 'd', and otherwise null.
 */
package com.dordenia.platform.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {
    public JSONStringer() {
        super(new StringWriter());
    }

    public String toString() {
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}
