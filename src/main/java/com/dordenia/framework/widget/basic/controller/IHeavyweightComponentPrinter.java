/*
 * Declares firePrint, the print hook for heavyweight-component printers.
 */
package com.dordenia.framework.widget.basic.controller;

/**
 * 需要打印，并使用重量级组件的的组件，继承此接口，在打印时会使用截图打印
 */
public interface IHeavyweightComponentPrinter {

    void firePrint();
}
