package com.dordenia.framework.init.widget.view;

public class PercNodeIconCheckBox {
}
