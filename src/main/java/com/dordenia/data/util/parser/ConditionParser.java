/*
 * Turns a textual where-clause into a tree of GroupObject and RuleObject filters. The constructor
 * runs parser(), which repeatedly replaces the innermost bracketed and/or group with a placeholder
 * name and hands that group to a child ConditionParser, leaving each parser with one flat
 * expression. createGroupObject() then gathers every parser's expression into a map keyed by
 * placeholder name, splits the root expression on or and then and, resolves placeholders through
 * that map, and turns each leaf into a RuleObject by matching operators such as like, between, in
 * and comparisons. Brackets inside quotes are escaped before parsing and restored when the map is
 * built.
 */
package com.dordenia.data.util.parser;

import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.PatternUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Condition Parser, that will parse the conditional expression to a hashmap list
 */
public class ConditionParser {
	/**
	 * Matches a standalone and/or between whitespace; parser() uses it to decide whether a
	 * bracketed group needs its own child parser or is only a value list.
	 */
	static String regx = "\\s+(and|or)\\s+";
	static String regxand = "\\s+(and)\\s+";
	static String regxor = "\\s+(or)\\s+";
	private String conditions;
	/**
	 * Holds child ConditionParser objects for extracted subgroups plus the one flat expression
	 * left after parsing; it stays empty when parsing is skipped.
	 */
	private List conds = new ArrayList();
	/**
	 * Counter used to name subgroups; it starts at ten times the id passed in, so a child named
	 * $group1 (id 1) names its own first subgroup $group110.
	 */
	private int group = 0;
	/**
	 * Key under which getParsedList stores this parser's flat expression, and the placeholder text
	 * that stands for it in the parent's expression.
	 */
	private String name = "";

	/**
	 * Create the Conditional Parser Object
	 * 
	 * @param conds
	 *           : the conditional expression
	 */
	public ConditionParser(String conds) {
		// The root parser uses $group as its key and zero as its group id.
		this(conds, "$group", 0);
	}

	/**
	 * Create the Conditional Parser Object
	 * 
	 * @param conds
	 *           : the conditional expression
	 * @param _name
	 *           : the top element name
	 * @param group
	 *           : the group id
	 */
	public ConditionParser(String conds, String _name, int group) {
		conditions = conds.trim();
		this.name = _name;
		this.group = group * 10;

		// filter sub query statement
		if (conditions.indexOf("this.") == -1) {
			// Expressions containing this. are never parsed, leaving conds empty so
			// createGroupObject() returns a single $where rule carrying the raw text.
			parser();
		}
	}

	// brackets inside quoted strings are escaped so they are not taken as grouping
	private String changeConditions(String cond) {
		// Each bracket inside single quotes becomes a backslash plus a substitute character, so
		// the bracket searches in parser() and isWrapped pass over quoted text; getParsedList and
		// createGroupObject() reverse the mapping. Every quote toggles the inside-string state, so
		// after an unpaired quote all later brackets are escaped.
		StringBuilder newcond = new StringBuilder();
		boolean isString = false;
		
		for(char c : cond.toCharArray()) {
			if(c=='\'') {
				newcond.append(c);
				if(!isString) {
					isString = true;
				}
				else {
					isString = false;
				}
			}
			else if(isString) {
				if(c=='(') {
					newcond.append("\\\uff08");
				}
				else if(c==')') {
					newcond.append("\\\uff09");
				}
				else if(c=='[') {
					newcond.append("\\\u3010");
				}
				else if(c==']') {
					newcond.append("\\\u3011");
				}
				else {
					newcond.append(c);
				}
			}
			else {
				newcond.append(c);
			}
		}
		return newcond.toString();
	}

	// true when the first open bracket is closed by the last character, ignoring quoted text
	private boolean isWrapped(String cond, char open, char close) {
		// Tracks bracket depth; reaching depth zero before the last character means the outer
		// brackets close early, so (a) and (b) returns false while ((a) and b) returns true.
		int depth = 0;
		boolean isString = false;
		for (int i = 0; i < cond.length(); i++) {
			char c = cond.charAt(i);
			if (c == '\'') {
				isString = !isString;
			} else if (!isString && c == open) {
				depth++;
			} else if (!isString && c == close) {
				depth--;
				if (depth == 0 && i < cond.length() - 1) {
					return false;
				}
			}
		}
		return depth == 0;
	}

	// ((F1 or F1 and f1) and ( f1 and f1))
	private void parser() {
		// Brackets around the whole expression are stripped repeatedly, so ((a=1 or b=2)) becomes
		// a=1 or b=2.
		while (conditions.startsWith("(") && conditions.endsWith(")") && isWrapped(conditions, '(', ')')) {
			conditions = conditions.substring(1, conditions.length() - 1);
		}

		conditions = changeConditions(conditions);
		int len = conditions.length();
		// The last open bracket and the first close bracket after it enclose an innermost group
		// with no brackets inside; when either is missing the else branch below ends the
		// recursion.
		int lastleftidx = conditions.lastIndexOf('(', len);
		int firstrightidx = conditions.indexOf(')', lastleftidx + 1);

		if (lastleftidx >= 0 && firstrightidx <= len && lastleftidx < firstrightidx) {
			String subcond = conditions.substring(lastleftidx + 1, firstrightidx).trim();

			// Groups containing and/or become a child parser and are replaced by name plus group;
			// for example (a=1 or b=2) and c=3 turns into $group0 and c=3, with a child keyed
			// $group0 holding a=1 or b=2.
			if (PatternUtils.isContains(subcond, regx)) {
				String subName = name + group;
				conditions = conditions.substring(0, lastleftidx) + subName + conditions.substring(firstrightidx + 1);
				conds.add(new ConditionParser(subcond, subName, group));
				// Incremented only after the child is built, so the next subgroup at this level
				// gets the next number.
				group++;
			} else {
				// A group without and/or, such as the list in x in (1,2), stays in place but is
				// rewritten with square brackets, so the next lastIndexOf search moves out to an
				// enclosing parenthesis.
				conditions = conditions.substring(0, lastleftidx) + "[" + subcond + "]" + conditions.substring(firstrightidx + 1);
			}

			while (conditions.startsWith("[") && conditions.endsWith("]") && isWrapped(conditions, '[', ']')) {
				conditions = conditions.substring(1, conditions.length() - 1);
			}

			// Each pass removes exactly one pair of parentheses, and recursion continues until
			// none are left.
			parser();
		} else {
			while (conditions.startsWith("[") && conditions.endsWith("]") && isWrapped(conditions, '[', ']')) {
				conditions = conditions.substring(1, conditions.length() - 1);
			}
			
			// Only the fully reduced expression is stored, so each parser contributes one string
			// to conds.
			conds.add(conditions);
		}
	}

	/**
	 * Walks the parser tree depth first and puts each parser's expression under its own name with
	 * quoted brackets restored, which lets placeholders be looked up by name.
	 */
	private void getParsedList(HashMap<String, String> list) {
		for (Object obj : conds) {
			if (obj instanceof ConditionParser) {
				((ConditionParser) obj).getParsedList(list);
			} else {
				list.put(this.name, obj.toString().replace("\\\uff08", "(").replace("\\\uff09", ")").replace("\\\u3010", "[").replace("\\\u3011", "]"));
			}
		}
	}

	/**
	 * Splits val on or (when isOR) or on and; with fewer than two pieces it returns null so the
	 * two-argument overload can try the next split. Each piece becomes a nested and group, a
	 * resolved placeholder or a rule.
	 */
	private Object createGroupObject(HashMap<String, String> list, String val, boolean isOR) {
		val = val.trim();
		while (val.startsWith("[") && val.endsWith("]") && isWrapped(val, '[', ']')) {
			val = val.substring(1, val.length() - 1).trim();
		}
		List vals = PatternUtils.getMatchValues(val, isOR ? regxor : regxand);

		if (vals.size() > 1) {
			GroupObject query = new GroupObject();
			if (isOR) {
				query.setJoin("or");
			}
			for (int i = 0; i < vals.size(); i++) {
				String groupval = (String) vals.get(i);
				// An and inside an or piece is built as its own and group; splitting it on and
				// gives at least two pieces, so the result is a GroupObject.
				if (PatternUtils.isContains(groupval, regxand)) {
					query.addGroup((GroupObject) createGroupObject(list, groupval, false));
					continue;
				} else if (list.containsKey(groupval)) {
					String subval = list.get(groupval);
					Object subval1 = createGroupObject(list, subval);
					if (subval1 instanceof GroupObject) {
						query.addGroup((GroupObject) subval1);
					} else {
						query.addRule((RuleObject) subval1);
					}
				} else {
					Object subval = createGroupObject(list, groupval);
					if (subval instanceof GroupObject) {
						query.addGroup((GroupObject) subval);
					} else {
						query.addRule((RuleObject) subval);
					}
				}
			}
			return query;
		}
		return null;
	}

	/**
	 * Decides the datatype from the first comma-separated item: quoted text is string, then
	 * PatternUtils.getCommonType decides, then a date[...], bool[...], long[...], float[...] or
	 * int[...] wrapper, else string. An empty input is returned unchanged.
	 */
	private String getValueType(String val) {
		if (val.length() == 0) {
			return val;
		}
		val = val.trim();
		while (val.startsWith("[") && val.endsWith("]")) {
			val = val.substring(1, val.length() - 1).trim();
		}
		val = ((String) PatternUtils.getValueList(val, ',').get(0)).trim();

		if (val.startsWith("'") && val.endsWith("'")) {
			return "string";
		} else {
			String type = PatternUtils.getCommonType(val);

			if (type != null) {
				return type;
			} else {
				if (PatternUtils.isContains(val, "^(date)\\s*(\\[)(.*)(\\])")) {
					return "datetime";
				} else if (PatternUtils.isContains(val, "^(bool)\\s*(\\[)(.*)(\\])")) {
					return "boolean";
				} else if (PatternUtils.isContains(val, "^(long)\\s*(\\[)(.*)(\\])")) {
					return "long";
				} else if (PatternUtils.isContains(val, "^(float)\\s*(\\[)(.*)(\\])")) {
					return "float";
				} else if (PatternUtils.isContains(val, "^(int)\\s*(\\[)(.*)(\\])")) {
					return "int";
				} else {
					return "string";
				}
			}
		}
	}

	/**
	 * Removes surrounding square brackets, an outer type wrapper such as int[...] or a trailing L
	 * on a whole number, then normalises lists: [1L, 2L] yields 1,2, each item also passed through
	 * PatternUtils.trim with the single quote.
	 */
	private String getRightValue(String val) {
		val = val.trim();
		while (val.startsWith("[") && val.endsWith("]")) {
			val = val.substring(1, val.length() - 1).trim();
		}

		if (PatternUtils.isContains(val, "^(date)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(date\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(int)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(int\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(bool)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(bool\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(long)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(long\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(float)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(float\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(string)\\s*(\\[)(.*)(\\])")) {
			val = PatternUtils.getMatchedString("(string\\s*\\[)(.*)(\\])", val).trim();
		} else if (PatternUtils.isContains(val, "^(\\d+)(l|L)($)")) {
			val = val.substring(0, val.length() - 1);
		}

		List lists = PatternUtils.getValueList(val, ',');

		if (lists.size() > 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lists.size(); i++) {
				String temp = ((String) lists.get(i)).trim();
				
				if (PatternUtils.isContains(temp, "^(\\d+)(l|L)($)")) {
					temp = temp.substring(0, temp.length() - 1);
				}
				
				sb.append(PatternUtils.trim(temp, "'"));
				sb.append(",");
			}
			val = sb.toString().substring(0, sb.length() - 1);
		} else {
			val = PatternUtils.trim(val.trim(), "'");
		}

		return val;
	}

	/**
	 * Tries operator forms in a fixed order and returns the first match, or null if none fits. The
	 * order matters: not like comes before like and not in before in because the longer forms
	 * contain the shorter, quoted comparisons come before bare ones so text inside quotes is not
	 * split on, and = is last because it also appears inside >=, <= and !=.
	 */
	private RuleObject createRuleObject(String val) {
		RuleObject rule = new RuleObject();
		val = val.trim();
		
		while (val.startsWith("[") && val.endsWith("]")) {
			val = val.substring(1, val.length() - 1).trim();
		}

		// NOT LIKE
		List vals = PatternUtils.getMatchValues(val, "\\s+(not)\\s+(like)\\s+'");

		if (vals.size() > 1) {
			String rightval = PatternUtils.trim(((String) vals.get(1)).trim(), "'");
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			rule.setOperation("not");
			rightval = rightval.replace("(", "\\(").replace(")", "\\)").replace("[", "\\[").replace("]", "\\]");
			rule.setRight(rightval);
			return rule;
		}

		// LIKE
		vals = PatternUtils.getMatchValues(val, "\\s+(like)\\s+'");

		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);

			String rightval = PatternUtils.trim(((String) vals.get(1)).trim(), "'");
			rightval = rightval.replace("(", "\\(").replace(")", "\\)").replace("[", "\\[").replace("]", "\\]");
			// The % signs mark wildcard ends: %ab% gives contains ab, %ab gives endWith ab, ab%
			// gives startWith ab, and any other text is kept whole as a pattern.
			if (rightval.startsWith("%") && rightval.endsWith("%")) {
				rule.setOperation("contains");
				rule.setRight(rightval.substring(1, rightval.length() - 1));
			} else if (rightval.startsWith("%")) {
				rule.setOperation("endWith");
				rule.setRight(rightval.substring(1));
			} else if (rightval.endsWith("%")) {
				rule.setOperation("startWith");
				rule.setRight(rightval.substring(0, rightval.length() - 1));
			} else {
				rule.setOperation("pattern");
				rule.setRight(rightval);
			}

			return rule;
		}

		// BETWEEN
		vals = PatternUtils.getMatchValues(val, "\\s+(between)\\s+");

		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			String rightval = ((String) vals.get(1)).trim();
			rule.setOperation("between");
			rule.setDatatype(getValueType(rightval));
			rule.setRight(getRightValue(rightval));
			
			// A bound that getValueType reports as string, quoted or not, is compared as a
			// datetime.
			if (rule.getDatatype().equals("string")) {
				rule.setDatatype("datetime");
			}

			return rule;
		}

		// BEFORE or AFTER
		vals = PatternUtils.getMatchValues(val, "\\s+(before|after)\\s+");

		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			String rightval = PatternUtils.trim(((String) vals.get(1)).trim(), "'");

			if (PatternUtils.isContains(val, "\\s+(before)\\s+")) {
				rule.setOperation("before");
			} else {
				rule.setOperation("after");
			}

			rule.setDatatype("datetime");
			rule.setRight(getRightValue(rightval));
			return rule;
		}

		// (>|>=|<=|<|!=) with a quoted value
		// beginID=' and 20'
		// beginID<>' and 20'
		if (PatternUtils.isContains(val, "\\s*(>|>=|<|<=|!=|=)\\s*(')(.*)(')")) {
			// Handles values in quotes, so a value such as ' and 20' stays one operand instead of
			// being split on its and.
			val = PatternUtils.trim(val.trim(), "'");
			vals = PatternUtils.getMatchValues(val, "\\s*(>|>=|<|<=|!=|=)\\s*(')\\s*");

			if (vals.size() > 1) {
				String leftval = ((String) vals.get(0)).trim();
				rule.setLeft(leftval);

				// The quotes are put back around the value so getValueType classifies it as
				// string.
				String rightval = "'" + ((String) vals.get(1)).trim() + "'";

				// The two-character operators are tested before > and <, because a test for >
				// would also match >=.
				if (PatternUtils.isContains(val, "\\s*(>=)\\s*(')\\s*")) {
					rule.setOperation("$gte");
				} else if (PatternUtils.isContains(val, "\\s*(>)\\s*(')\\s*")) {
					rule.setOperation("$gt");
				} else if (PatternUtils.isContains(val, "\\s*(<=)\\s*(')\\s*")) {
					rule.setOperation("$lte");
				} else if (PatternUtils.isContains(val, "\\s*(<)\\s*(')\\s*")) {
					rule.setOperation("$lt");
				} else if (PatternUtils.isContains(val, "\\s*(!=)\\s*(')\\s*")) {
					rule.setOperation("$ne");
				}

				rule.setRight(getRightValue(rightval));
				rule.setDatatype(getValueType(rightval));

				return rule;
			}
		}

		// beginID<>20
		vals = PatternUtils.getMatchValues(val, "\\s*(>=|>|<=|<|!=)\\s*");

		// Bare comparisons without quotes; = is left out of this pattern so plain equality falls
		// through to the name=value branch.
		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);

			String rightval = ((String) vals.get(1)).trim();

			if (PatternUtils.isContains(val, "\\s*(>=)\\s*")) {
				rule.setOperation("$gte");
			} else if (PatternUtils.isContains(val, "\\s*(>)\\s*")) {
				rule.setOperation("$gt");
			} else if (PatternUtils.isContains(val, "\\s*(<=)\\s*")) {
				rule.setOperation("$lte");
			} else if (PatternUtils.isContains(val, "\\s*(<)\\s*")) {
				rule.setOperation("$lt");
			} else if (PatternUtils.isContains(val, "\\s*(!=)\\s*")) {
				// != null becomes an exists rule with right value true.
				if (rightval.equalsIgnoreCase("null")) {
					rule.setOperation("exists");
					rule.setLeft(leftval);
					rule.setRight("true");
					rule.setDatatype("boolean");
					return rule;
				} else {
					rule.setOperation("$ne");
				}
			}

			rule.setRight(getRightValue(rightval));
			rule.setDatatype(getValueType(rightval));
			// As with between, a bare value that getValueType reports as string is compared as a
			// datetime.
			if (rule.getDatatype().equals("string")) {
				rule.setDatatype("datetime");
			}

			return rule;
		}

		// NOT IN
		vals = PatternUtils.getMatchValues(val, "\\s+(not)\\s+(in)\\s+");
		
		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			
			String rightval = ((String) vals.get(1)).trim();
			rule.setDatatype(getValueType(rightval));
			rule.setOperation("containsNotIn");
			rule.setRight(getRightValue(rightval));
			return rule;
		}

		// IN or ALL
		vals = PatternUtils.getMatchValues(val, "\\s+(in|all)\\s+");

		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			String rightval = ((String) vals.get(1)).trim();

			rule.setDatatype(getValueType(rightval));

			// The in/all split already matched, so a missing in keyword means all.
			if (PatternUtils.isContains(val, "\\s+(in)\\s+")) {
				rule.setOperation("containsIn");
			} else {
				rule.setOperation("containsAll");
			}

			rule.setRight(getRightValue(rightval));

			return rule;
		}

		// name=value
		vals = PatternUtils.getMatchValues(val, "\\s*(=)\\s*");

		if (vals.size() > 1) {
			String leftval = ((String) vals.get(0)).trim();
			rule.setLeft(leftval);
			String rightval = ((String) vals.get(1)).trim();

			// = null means the field must be null; exists[f]=v and type[f]=v replace the left side
			// with the bracketed field name.
			if (rightval.equalsIgnoreCase("null")) {
				rule.setOperation("isnull");
				rule.setRight("");
			} else {
				if (PatternUtils.isContains(val, "^(exists)\\s*(\\[)(.*)(\\])")) {
					rule.setOperation("exists");
					rule.setLeft(PatternUtils.getMatchedString("(exists\\s*\\[)(.*)(\\])", val).trim());
					rule.setRight(rightval);
					rule.setDatatype("boolean");
					return rule;
				} else if (PatternUtils.isContains(leftval, "^(type)\\s*(\\[)(.*)(\\])")) {
					rule.setOperation("type");
					rule.setLeft(PatternUtils.getMatchedString("(type\\s*\\[)(.*)(\\])", leftval).trim());
					rule.setRight(rightval);
					rule.setDatatype("int");
				} else {
					rule.setDatatype(getValueType(rightval));
					rule.setRight(getRightValue(rightval));
				}
			}

			return rule;
		} else if (PatternUtils.isContains(val, "^(isnull)\\s*(\\[)(.*)(\\])")) {
			rule.setOperation("isnull");
			rule.setLeft(PatternUtils.getMatchedString("(isnull\\s*\\[)(.*)(\\])", val).trim());
			rule.setRight("");

			return rule;
		}
		return null;
	}

	/**
	 * Tries an or split, then an and split, then a placeholder lookup, and finally a single rule,
	 * so the result is a GroupObject or a RuleObject.
	 */
	private Object createGroupObject(HashMap<String, String> list, String val) {
		// Splitting on or first gives and the tighter binding: a=1 or b=2 and c=3 becomes an or
		// group of a=1 and an and group of b=2 and c=3.
		Object obj = createGroupObject(list, val, true);

		if (obj != null) {
			return obj;
		}

		obj = createGroupObject(list, val, false);

		if (obj != null) {
			return obj;
		}

		// A bare placeholder, such as $group0 left alone after its brackets were stripped, is
		// resolved and built from its stored expression.
		if (list.containsKey(val)) {
			String subval = list.get(val);
			Object subval1 = createGroupObject(list, subval);

			if (subval1 instanceof GroupObject) {
				return (GroupObject) subval1;
			} else {
				return (RuleObject) subval1;
			}

		} else {
			return createRuleObject(val.trim());
		}

	}

	/**
	 * Create Group object
	 * 
	 * @return return the GroupObject
	 */
	public GroupObject createGroupObject() {
		if (conds.isEmpty()) {
			GroupObject query = new GroupObject();
			query.addRule(new RuleObject("$where", conditions));
			return query;
		}

		HashMap<String, String> list = new HashMap<String, String>();
		// The root expression sits under this parser's own name; subgroup expressions are reached
		// from it through placeholders.
		getParsedList(list);

		String val = list.get(name);
		val = val.replace("\\\uff08", "(").replace("\\\uff09", ")").replace("\\\u3010", "[").replace("\\\u3011", "]");
		
		Object parsed = createGroupObject(list, val);

		// A lone rule is wrapped so callers receive a GroupObject in every case.
		if (parsed instanceof GroupObject) {
			return (GroupObject) parsed;
		} else {
			GroupObject query = new GroupObject();
			query.addRule((RuleObject) parsed);
			return query;
		}
	}

	/**
	 * Lists each name:expression pair from the parsed map, one per line, in HashMap iteration
	 * order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		HashMap<String, String> list = new HashMap<String, String>();
		getParsedList(list);
		for (Map.Entry<String, String> entry : list.entrySet()) {
			sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
		}
		list = null;
		return sb.toString();
	}

}
