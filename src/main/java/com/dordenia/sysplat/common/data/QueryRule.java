/*
 * Describes one comparison in a query, with a score defaulting to 1 and a list separator
 * defaulting to a comma, and renders it as a rule element whose left side genLeft turns into a
 * field path.
 */
package com.dordenia.sysplat.common.data;

public class QueryRule {

    protected String left;
    protected String right;
    protected String datatype;
    protected String operation;
    protected Float score = 1f;
    protected String separator = ",";

    public QueryRule(String left, String right, String operation, String datatype) {
        this.left = left;
        this.right = right;
        this.datatype = datatype;
        this.operation = operation;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * Values are appended as they are; a null left makes genLeft throw NullPointerException.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<rule datatype=\"").append(datatype);
        builder.append("\" operation=\"").append(operation);
        builder.append("\" score=\"").append(score);
        builder.append("\" seperator=\"").append(separator);
        builder.append("\">");
        builder.append("<left>").append(genLeft(left)).append("</left>");
        builder.append("<right>").append(right).append("</right>");
        builder.append("</rule>");
        return builder.toString();
    }

    private String genLeft(String left) {
        if (left.startsWith("@@")) {
            return left.substring(2);
        } else if (left.startsWith("@")) {
            return "properties." + left.substring(1);
        } else if (left.startsWith("^")) {
            return left.substring(1);
        } else {
            return "content." + left;
        }
    }

}
