package com.dordenia.framework.utils.verupdate.layout;

public class FileObject {
}
