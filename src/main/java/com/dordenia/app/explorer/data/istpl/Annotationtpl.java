package com.dordenia.app.explorer.data.istpl;

/** 模板中的批注项 */
public class Annotationtpl {

}
