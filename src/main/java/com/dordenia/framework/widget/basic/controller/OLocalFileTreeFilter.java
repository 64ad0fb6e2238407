/*
 * Types the generic filter as a Boolean yes-or-no test on one node.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OLocalFileTreeFilter extends FilterData<Boolean> {

    @Override
    Boolean filterData(Object fileNode);
}
