package com.dordenia.framework.init.view.widget.model;

public class InitNaviBarModel {
}
