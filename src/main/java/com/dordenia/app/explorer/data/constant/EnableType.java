/*
 * Lists four enable kinds by int type and lowercase name, with a lookup from name back to the
 * constant.
 */
package com.dordenia.app.explorer.data.constant;

public enum  EnableType {
    ANNIVERSARYTIME(1, "anniversarytime"),
    EFFECTIVETIME(2, "effectivetime"),
    PROCESSTIME(3, "processtime"),
    TARGETPEOPLE(4, "targetpeople"),
    ;

    private int type;
    private String name;

    EnableType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public static EnableType getEnableTypeByName(String name) {
        // Null or empty input returns null before any equals call, so this lookup does not throw
        // for those inputs.
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (name.equals(ANNIVERSARYTIME.getName())) {
            return ANNIVERSARYTIME;
        } else if (name.equals(EFFECTIVETIME.getName())) {
            return EFFECTIVETIME;
        }
        else if (name.equals(PROCESSTIME.getName())) {
            return PROCESSTIME;
        }
        else if (name.equals(TARGETPEOPLE.getName())) {
            return TARGETPEOPLE;
        }
        // Any name other than the four exact lowercase values, such as "EffectiveTime", also gives
        // null.
        return null;
    }
}
