/*
 * Holds the processing states of an info snippet, each keyed by a Chinese label, with a lookup
 * from label to state.
 */
package com.dordenia.app.explorer.data.constant;

public enum InfoSnippetStatus {
    TO_SEMANTIC("待语义"),
    TO_RELATION("待关联"),
    TO_GLOBAL("待全局"),
    PROCESSED("已处理"),
    DELETED("已删除");

    String value;
    InfoSnippetStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static InfoSnippetStatus getStatus(String value) {
        // Unrecognised labels fall back to TO_SEMANTIC rather than null; a null label throws
        // NullPointerException.
        if (value.equals("待语义")) {
            return TO_SEMANTIC;
        } else if (value.equals("待关联")) {
            return TO_RELATION;
        } else if (value.equals("待全局")) {
            return TO_GLOBAL;
        }
        else if (value.equals("已处理")) {
            return PROCESSED;
        }
        else if(value.equals("已删除")) {
            return DELETED;
        }
        return TO_SEMANTIC;
    }
}
