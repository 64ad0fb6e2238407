/*
 * Builds a tree of filter conditions in which each group holds nested groups and RuleObject
 * leaves, all joined by one connective. The tree renders either as a dom4j group element or as a
 * parenthesised SQL condition, and both renderings recurse through nested groups first and rules
 * second, each in the order they were added. Child lists are created lazily on the first add, so a
 * null list means no children.
 */
package com.dordenia.platform.object;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GroupObject {
	private String Tag = null;
	private String Join = "and";
	private List<GroupObject> Groups = null;
	private List<RuleObject> Rules = null;
	public GroupObject() {
		this("and");
	}
	public GroupObject(String _join) {
		Join = _join;
	}
	public GroupObject(RuleObject rule) {
		if (rule != null) {
			if (Rules == null)
				Rules = new ArrayList<RuleObject>();
			Rules.add(rule);
		}
	}
	public GroupObject(GroupObject group) {
		if (group != null) {
			if (Groups == null)
				Groups = new ArrayList<GroupObject>();
			Groups.add(group);
		}
	}
	public String getTag() {
		return Tag;
	}
	public String getJoin() {
		return Join;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	public void setJoin(String join) {
		Join = join;
	}
	public void addRule(RuleObject o) {
		if (Rules == null)
			Rules = new ArrayList<RuleObject>();
		Rules.add(o);
	}
	public void addGroup(GroupObject o) {
		if (Groups == null)
			Groups = new ArrayList<GroupObject>();
		Groups.add(o);
	}
	public void removeGroup(GroupObject o) {
		if (Groups != null)
			Groups.remove(o);
	}
	public void removeRule(RuleObject o) {
		if (Rules != null)
			Rules.remove(o);
	}
	public Element toElement() {
		Element group = null;
		try {
			group = DocumentHelper.createElement("group");
			group.addAttribute("join",getJoin());
			if (getTag()!=null)
				group.addAttribute("tag",getTag());
			// Nested groups are always written before rules, whatever order they were added in.
			for (int i=0;Groups!= null && i < Groups.size();i++) {
				GroupObject one = Groups.get(i);
				Element sub = one.toElement();
				if (sub != null)
					group.add(sub);
			}

			for (int i=0;Rules!= null && i < Rules.size();i++) {
				RuleObject one = Rules.get(i);
				Element sub = one.toElement();
				if (sub != null)
					group.add(sub);
			}
		} catch (Exception e) {
			// On failure the element built so far is returned, or null if it could not be created
			// at all.
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		return group;
	}
	public String toSQLCondition() {
		StringBuilder cond = new StringBuilder();
		try {
			for (int i=0;Groups != null && i < Groups.size();i++) {
				GroupObject one = Groups.get(i);
				String sub = one.toSQLCondition();
				// Empty child conditions are skipped so no dangling connective appears. Example:
				// an "and" group holding an empty subgroup and rules a=1 and b=2 gives "( a = '1'
				// and b = '2' )".
				if (sub.length() > 0) {
					if (cond.length() > 0)
						cond.append(" ").append(Join).append(" ");
					cond.append(sub);
				}
			}
			for (int i=0;Rules!=null && i < Rules.size();i++) {
				RuleObject one = Rules.get(i);
				String sub =one.toSQLCondition();
				if (sub.length() > 0) {
					if (cond.length() > 0)
						cond.append(" ").append(Join).append(" ");
					cond.append(sub);
				}
				
			}
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		// An empty group yields "" rather than "( )", which lets a parent group skip it.
		if (cond.length() > 0) 
			cond.insert(0, "( ").append(")");
		return cond.toString();
	}
	public String toString() {
		// A group with no children prints as "" instead of a bare group element.
		if ((Groups !=null && !Groups.isEmpty())|| (Rules !=null && !Rules.isEmpty()))
			return this.toElement().asXML() ;
		else
			return "";
	}
}
