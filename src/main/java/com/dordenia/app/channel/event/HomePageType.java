/*
 * Lists home page kinds, each holding a name string that starts equal to its constant name, with a
 * linear lookup from that string back to the constant.
 */
package com.dordenia.app.channel.event;

public enum HomePageType {

    PAGE_DEFAULT("PAGE_DEFAULT"),

    PAGE_SEARCH("PAGE_SEARCH"),

    PAGE_MAX("PAGE_MAX");

    private String pageName;

    HomePageType(String pageName) {

        this.pageName = pageName;
    }

    public static HomePageType getHomePageTypeByName(String name){

        for (HomePageType type : HomePageType.values()) {

            if (type.getPageName().equals(name)){

                return type;
            }
        }
        // An unknown or null name returns null rather than throwing.
        return null;
    }

    public String getPageName() {

        return pageName;
    }

    /**
     * The new name applies to this constant everywhere, so lookups must use it afterwards.
     */
    public void setPageName(String pageName) {

        this.pageName = pageName;
    }

}
