/*
 * Names twelve file types by lowercase string and resolves a string back to its constant,
 * returning null when nothing matches.
 */
package com.dordenia.app.explorer.data.constant;

public enum  FileTypeEnum {
    HTML("html"),
    WORD("word"),
    EXCEL("excel"),
    PPT("ppt"),
    AUDIO("audio"),
    VIDEO("video"),
    IMAGE("image"),
    IMGLIST("imglist"),
    PDF("pdf"),
    COMPRESS("compress"),
    IS("is"),
    CYMIND("cymind"),
    ;

    private String name;

    FileTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public static FileTypeEnum getFileTypeEnum(String name) {
        // Null and empty input return null up front; the later checks call equals on the
        // constant's name, so they would not throw on null either.
        if (name == null || name.isEmpty()) {
            return null;
        }

        // Checks run in declaration order with exact, case-sensitive matching, so "PDF" or "jpg"
        // falls through every branch and returns null. "image" matches IMAGE only, not IMGLIST.
        if (HTML.getName().equals(name)) {
            return HTML;
        }
        else if (WORD.getName().equals(name)) {
            return WORD;
        }
        else if (EXCEL.getName().equals(name)) {
            return EXCEL;
        }
        else if (PPT.getName().equals(name)) {
            return PPT;
        }
        else if (AUDIO.getName().equals(name)) {
            return AUDIO;
        }
        else if (VIDEO.getName().equals(name)) {
            return VIDEO;
        }
        else if (IMAGE.getName().equals(name)) {
            return IMAGE;
        }
        else if (IMGLIST.getName().equals(name)) {
            return IMGLIST;
        }
        else if (PDF.getName().equals(name)) {
            return PDF;
        }
        else if (COMPRESS.getName().equals(name)) {
            return COMPRESS;
        }
        else if (IS.getName().equals(name)) {
            return IS;
        }
        else if (CYMIND.getName().equals(name)) {
            return CYMIND;
        }
        else return null;
    }



}
