/*
 * Maps the two archive origins, created and retrieved, between an int code and a string name.
 */
package com.dordenia.app.explorer.data.constant;

public enum ArchivedType {
    CREATE(0, "created"),
    RECEIVE(1, "retrieved");

    int code;
    String name;

    ArchivedType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Both lookups fall back to CREATE, so an unknown code such as 5 or an unknown name gives
     * CREATE; a null name throws NullPointerException.
     */
    public static ArchivedType getType(int code) {
        switch (code) {
            case 0: return CREATE;
            case 1: return RECEIVE;
            default:return CREATE;
        }
    }

    public static ArchivedType getType(String name) {
        if (name.equals("created")) {
            return CREATE;
        } else if (name.equals("retrieved")) {
            return RECEIVE;
        }
        return CREATE;
    }

}
