/*
 * Carries a path and three names in public fields, all set by the constructor.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

public class UninPathNode {

    public String path;

    public String firstName;

    public String secondName;

    public String thirdName;

    public UninPathNode(String path, String firstName, String secondName, String thirdName) {
        this.path = path;
        this.firstName = firstName;
        this.secondName = secondName;
        this.thirdName = thirdName;
    }

    @Override
    public String toString() {
        // Joins the three names with " + ": names "a", "b", "c" give "a + b + c", and a null name
        // prints as null.
        return firstName + " + " + secondName + " + " + thirdName;
    }

}
