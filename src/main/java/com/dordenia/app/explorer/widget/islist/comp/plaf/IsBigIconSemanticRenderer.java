package com.dordenia.app.explorer.widget.islist.comp.plaf;

/**
 * The bigicon icon renderer of an item list that shows each item with its path (life scene and
 * information category): the long renderer's view.
 */
public class IsBigIconSemanticRenderer extends IsBigIconLongRenderer {
}
