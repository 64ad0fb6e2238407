/*
 * Enumerates relation kinds, each with an int code, an English key, a Chinese label and a grade.
 * Three lookups map a code, a Chinese label or an English key to a constant and return NONE when
 * nothing matches.
 */
package com.dordenia.app.explorer.data.constant;

public enum  RelationType {
    /**
     * NONE uses -1 for both code and grade, outside the 0 to 5 code range of the other kinds.
     */
    NONE(-1, "NONE", "未知关联", -1),
    USER_DEFINED(0, "USERDEFINE", "用户自设", 5),
    PRIMARY_SLAVERY(1, "MASTERSLAVE", "主附关系", 6),
    SAME_ORIGINAL(2, "SAMESOURCE", "同源关联", 4),
    CONTENT_LINK_REFER(3, "CONTENTMATCH", "内容关联", 3),
    LOGICAL_LINK(4, "LOGICAL", "逻辑关联", 2),
    CONTENT_LABEL_LINK(5, "ANNOTATIONMATCH", "标注关联", 1);

    int code;
    String type;
    String typeEN;
    int grade;

    /**
     * Parameters come in the order code, English key, Chinese label, grade, which differs from the
     * field declaration order; new constants must follow this parameter order.
     */
    RelationType(int code, String typeEN, String type, int grade) {
        this.code = code;
        this.typeEN = typeEN;
        this.type = type;
        this.grade = grade;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getTypeEN() {
        return typeEN;
    }

    /**
     * Setters change the shared enum constant for every holder. The lookups below compare fixed
     * literals, so a changed typeEN is not found by getTypeByTypeEN.
     */
    public void setTypeEN(String typeEN) {
        this.typeEN = typeEN;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public static RelationType getType(int code) {
        switch (code) {
            case 0: return USER_DEFINED;
            case 1: return PRIMARY_SLAVERY;
            case 2: return SAME_ORIGINAL;
            case 3: return CONTENT_LINK_REFER;
            case 4: return LOGICAL_LINK;
            case 5: return CONTENT_LABEL_LINK;
            default:return NONE;
        }
    }

    public static RelationType getType(String type) {
        // Chinese labels must match exactly, and a null label throws NullPointerException.
        if (type.equals("主附关系")) {
            return PRIMARY_SLAVERY;
        } else if (type.equals("用户自设")) {
            return USER_DEFINED;
        } else if (type.equals("同源关联")) {
            return SAME_ORIGINAL;
        } else if (type.equals("内容关联")) {
            return CONTENT_LINK_REFER;
        } else if (type.equals("标注关联")) {
            return CONTENT_LABEL_LINK;
        } else if (type.equals("逻辑关联")) {
            return LOGICAL_LINK;
        }
        return NONE;
    }

    public static RelationType getTypeByTypeEN(String typeEN) {
        // Matching ignores case, so "masterslave" and "MasterSlave" both give PRIMARY_SLAVERY.
        if (typeEN.equalsIgnoreCase("MASTERSLAVE")) {
            return PRIMARY_SLAVERY;
        } else if (typeEN.equalsIgnoreCase("USERDEFINE")) {
            return USER_DEFINED;
        } else if (typeEN.equalsIgnoreCase("SAMESOURCE")) {
            return SAME_ORIGINAL;
        } else if (typeEN.equalsIgnoreCase("CONTENTMATCH")) {
            return CONTENT_LINK_REFER;
        } else if (typeEN.equalsIgnoreCase("ANNOTATIONMATCH")) {
            return CONTENT_LABEL_LINK;
        } else if (typeEN.equalsIgnoreCase("LOGICAL")) {
            return LOGICAL_LINK;
        }
        return NONE;
    }
}
