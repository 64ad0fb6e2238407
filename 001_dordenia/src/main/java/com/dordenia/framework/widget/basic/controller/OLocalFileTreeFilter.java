/*
 * Narrows the filter contract to a Boolean accept-or-reject verdict for any object.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OLocalFileTreeFilter extends FilterData<Boolean> {

    Boolean filterData(Object obj);
}
