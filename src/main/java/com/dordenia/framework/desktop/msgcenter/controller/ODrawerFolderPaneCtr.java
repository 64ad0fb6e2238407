package com.dordenia.framework.desktop.msgcenter.controller;

public class ODrawerFolderPaneCtr {
}
