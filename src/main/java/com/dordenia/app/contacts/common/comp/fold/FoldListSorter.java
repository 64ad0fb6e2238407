/*
 * A comparator over fold-list items that adds no methods of its own.
 */
package com.dordenia.app.contacts.common.comp.fold;

import java.util.Comparator;

public interface FoldListSorter extends Comparator<FoldListItem> {

}
