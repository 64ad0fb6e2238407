/*
 * Builds a tree of query conditions: each group joins its rules and nested groups with and or or,
 * and toString renders the tree as nested group and rule elements, with nested groups placed
 * before the group's own rules.
 */
package com.dordenia.sysplat.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryGroup {
    protected String join;
    protected String tag;

    List<QueryGroup> groups;
    List<QueryRule> rules;

    public QueryGroup() {
        this("and");
    }

    /**
     * Anything but the exact string "or" becomes "and", so "OR" yields and, and a null join throws
     * NullPointerException. setJoin stores its argument without this normalisation.
     */
    public QueryGroup(String join) {
        groups = new ArrayList<QueryGroup>();
        rules = new ArrayList<QueryRule>();
        if (join.equals("or"))
            this.join = "or";
        else
            this.join = "and";

        // Tag starts empty rather than null, so toString prints tag="".
        tag = "";
    }

    public void addQueryRule(QueryRule rule) {
        this.rules.add(rule);
    }

    public void addQueryGroup(QueryGroup group) {
        this.groups.add(group);
    }

    public String getJoin() {
        return join;
    }

    public void setJoin(String join) {
        this.join = join;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Iterator<QueryGroup> iteratorGroup() {
        return groups.iterator();
    }

    public Iterator<QueryRule> iteratorRule() {
        return rules.iterator();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<group join=\"").append(join);
        builder.append("\" tag=\"").append(tag).append("\">");

        for (QueryGroup group : groups) {
            builder.append(group);
        }

        for (QueryRule rule : rules) {
            builder.append(rule);
        }

        builder.append("</group>");
        return builder.toString();
    }
}
