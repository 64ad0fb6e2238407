/*
 * Declares a callback pair to expand or collapse a given BlockElement.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.element.BlockElement;

public interface OElementColAdjustModel {
    void expand(final BlockElement sItem);

    void collapse(final BlockElement sItem);
}
