/*
 * Enumerates annotation categories, each carrying a numeric code, an English name, a Chinese
 * display name and a weight. Three static lookups map a code, a name or a display name back to a
 * constant, and any value they do not match yields NONE.
 */
package com.dordenia.app.explorer.data.constant;

public enum  AnnotationType {
    NONE(0, "none", "未知", 0),
    PERSON(1, "person", "人物", 1),
    LOCATION(2, "location", "地点", 2),
    ORGANIZATION(3, "organization", "组织", 3),
    /**
     * Weight is ordered separately from code: ITEM has code 4 but weight 6, and DOMAINCAT has code
     * 8 but weight 10.
     */
    ITEM(4, "item", "物品", 6),
    RECIPE(5, "recipe", "配方", 7),
    EVENT(6, "event", "事件", 4),
    PROCESS(7, "process", "过程", 5),
    DOMAINCAT(8, "domaincat", "主题类别", 10),
    TERMINOLOGY(9, "terminology", "专业术语", 9),
    WORKS(10, "works", "作品", 8)
    ;

    int code;
    String name;
    String showName;
    int weight;
    AnnotationType(int code, String name, String showName, int weight) {
        this.code = code;
        this.name = name;
        this.showName = showName;
        this.weight = weight;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShowName() {
        return showName;
    }

    public int getWeight() {
        return weight;
    }

    /**
     *  根据code获取元素
     */
    public static AnnotationType getTypeByCode(int code) {
        // Code 0 and any value outside 1 to 10 fall to the default branch, so getTypeByCode(0) and
        // getTypeByCode(11) both give NONE.
        switch (code) {
            case 1: return PERSON;
            case 2: return LOCATION;
            case 3: return ORGANIZATION;
            case 4: return ITEM;
            case 5: return RECIPE;
            case 6: return EVENT;
            case 7: return PROCESS;
            case 8: return DOMAINCAT;
            case 9: return TERMINOLOGY;
            case 10: return WORKS;
            default: return NONE;
        }
    }

    /**
     * 根据name获取元素
     */
    public static AnnotationType getTypeByName(String name){
        // Matching is exact and case-sensitive, so "Person" yields NONE; a null name throws
        // NullPointerException at the first equals call.
        if(name.equals("person")) return PERSON;
        if(name.equals("location")) return LOCATION;
        if(name.equals("organization")) return ORGANIZATION;
        if(name.equals("item")) return ITEM;
        if(name.equals("recipe")) return RECIPE;
        if(name.equals("event")) return EVENT;
        if(name.equals("process")) return PROCESS;
        if(name.equals("domaincat")) return DOMAINCAT;
        if(name.equals("terminology")) return TERMINOLOGY;
        if(name.equals("works")) return WORKS;
        return NONE;
    }

    public static AnnotationType getTypeByShowName(String showName) {
        // Uses the same exact matching against the Chinese display names; unmatched text returns
        // NONE and null throws NullPointerException.
        if(showName.equals("人物")) return PERSON;
        if(showName.equals("地点")) return LOCATION;
        if(showName.equals("组织")) return ORGANIZATION;
        if(showName.equals("物品")) return ITEM;
        if(showName.equals("配方")) return RECIPE;
        if(showName.equals("事件")) return EVENT;
        if(showName.equals("过程")) return PROCESS;
        if(showName.equals("主题类别")) return DOMAINCAT;
        if(showName.equals("专业术语")) return TERMINOLOGY;
        if(showName.equals("作品")) return WORKS;
        return NONE;
    }
}
