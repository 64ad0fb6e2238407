package com.dordenia.framework.desktop.widget.model;

public class OAppAreaPanelModel {
}
