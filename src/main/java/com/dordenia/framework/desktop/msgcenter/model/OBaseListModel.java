package com.dordenia.framework.desktop.msgcenter.model;

public class OBaseListModel {
}
