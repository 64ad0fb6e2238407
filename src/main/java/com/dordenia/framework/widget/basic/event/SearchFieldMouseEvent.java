/*
 * Carries the search field on which a search click happened, without any other event data.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.OSearchField;

public class SearchFieldMouseEvent  {
    private OSearchField oSearchField;

    public SearchFieldMouseEvent(OSearchField source) {
        this.oSearchField = source;
    }

    public OSearchField getOSearchField() {
        return oSearchField;
    }
}
