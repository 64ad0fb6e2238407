/*
 * Names a full or partial update package and maps its text form back to a constant.
 */
package com.dordenia.framework.sysupd.data;

public enum PackageType {

    FULL("full"), //完整包
    PART("part");  //部分包

    private String desc;

    /**
     * 构造函数
     *
     * @param desc String
     */
    PackageType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Matches exactly and case-sensitively; null, empty or any other text returns null rather than
     * throwing, so callers must check the result.
     */
    public static PackageType getPackageType(String desc) {
        if (desc != null && !desc.isEmpty()) {
            if (desc.equals("full")) {
                return FULL;
            } else if (desc.equals("part")) {
                return PART;
            }
            return null;
        } else {
            return null;
        }
    }
}
