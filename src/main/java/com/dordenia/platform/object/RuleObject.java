/*
 * Holds one comparison made of a field (Left), an operation, and a value (Right) kept as text,
 * plus a datatype tag that decides how the value is written. GroupObject uses it as a leaf, and it
 * renders either as a dom4j rule element or as a SQL condition fragment.
 */
package com.dordenia.platform.object;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RuleObject {
	private String Datatype = "string";
	private String Operation = "equal";
	/**
	 * Score and Separator are only written as XML attributes; toSQLCondition uses neither.
	 */
	private String Score = "1.0";
	private String Separator=",";
	private String Left = null;
	private String Right = null;
	public RuleObject() {
		this(null,null);
	}
	/**
	 * With a String value this resolves to the five-argument constructor, so the datatype stays
	 * "string" and the separator is ",".
	 */
	public RuleObject(String field, String value) {
		this(field,value,"equal","string");
	}
	public RuleObject(String field, Object value,String operation) {
		// Java picks this overload only when the value's static type is not String; a String value
		// binds to the (field, value, datatype) constructor, where the third argument is read as
		// the datatype.
		this(field, value);
		Operation = operation;
	}
	/**
	 * Infers the datatype from the value's runtime type: Integer gives int, Float or Double gives
	 * float, Long gives long, Boolean gives boolean, Date gives datetime, and anything else gives
	 * string through toString. A null value leaves Right null with datatype string.
	 */
	public RuleObject(String field, Object value) {
		Left = field;	
		Operation = "equal";	
		if (value instanceof Integer) {
			Right = ""+((Integer) value);
			Datatype = "int";
		} else if (value instanceof Float) {
			Right = "" + ((Float) value);
			Datatype = "float";
		} else if (value instanceof Double) {
			Right = "" + (Double) value;
			Datatype = "float";
		} else if (value instanceof Long) {
			Right = "" + ((Long) value);
			Datatype = "long";
		} else if (value instanceof Boolean) {
			Right = "" + value.toString();
			Datatype = "boolean";
		} else if (value instanceof Date) {
			// Dates are stored as the text produced by the shared formatter from Utils.getSDF.
			Right = Utils.getSDF().format((Date)value) ;
			Datatype = "datetime";
		} else {
			Right = value == null ? null : value.toString();
			Datatype = "string";		
		}
	}
	public RuleObject(String field,String value,String datatype) {
		this(field,value,"equal",datatype);
	}
	public RuleObject(String field,String value,String operation,String datatype) {
		this(field,value,operation,datatype,",");
	}
	public RuleObject(String field,String value,String operation,String datatype,String separator) {
		Left = field;
		Right = value;			
		Operation = operation;		
		Datatype = datatype;	
		Separator = separator;	
	}
	public String getDatatype(){
		return Datatype;
	}
	public String getOperation(){
		return Operation;
	}
	public String getScore(){
		return Score;
	}
	public String getSeparator() {
		return Separator;
	}
	public String getLeft(){
		return Left;
	}
	public String getRight(){
		return Right;
	}
	public void setDatatype(String datatype){
		Datatype = datatype;
	}
	public void setOperation(String operation){
		Operation = operation;
	}
	public void setScore(String score){
		Score = score;
	}
	
	public void setSeparator(String separator) {
		Separator=separator;
	}
	public void setLeft(String left){
		Left = left;
	}
	public void setRight(String right){
		Right = right;
	}
	public Element toElement() {
		Element rule = null;
		try {
			rule = DocumentHelper.createElement("rule");
			rule.addAttribute("datatype",getDatatype());
			rule.addAttribute("operation",getOperation());
			if (getScore()!=null)
				rule.addAttribute("score",getScore());
			rule.addAttribute("separator",getSeparator());
			Element left = DocumentHelper.createElement("left");
			left.setText(getLeft());
			rule.add(left);
			Element right = DocumentHelper.createElement("right");
			// A null Right leaves the right element empty.
			if (getRight() != null)
				right.setText(getRight());
			rule.add(right);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
		return rule;
	}
	public String toSQLCondition() {
		StringBuilder cond = new StringBuilder();
		// Single quotes are doubled for the quoted forms, so O'Neil becomes O''Neil.
		String quoted = Right == null ? null : Right.replace("'", "''");
		if (Operation.equals("equal"))
			cond.append(getLeft()).append(" = ");
		else if (Operation.equals("containsNotIn") ) {
			// The in, not in and all forms return at once, ignore Datatype, and append Right
			// as-is, so Right must already be a SQL list such as 1,2,3 or 'a','b'.
			cond.append(getLeft()).append(" not in (").append(Right).append(") ");
			return cond.toString();
		} 
		else if (Operation.equals("containsIn") ) {
			cond.append(getLeft()).append(" in (").append(Right).append(") ");
			return cond.toString();
		} 
		else if (Operation.equals("containsAll")) {
			cond.append(getLeft()).append(" all (").append(Right).append(") ");
			return cond.toString();
		} else if (Operation.equals("not") ) {
			cond.append(getLeft()).append(" not like '").append(quoted).append("' ");
			return cond.toString();
		} else if (Operation.equals("contains")) {
			// Example: field name, value ab gives "name like '%ab%' ".
			cond.append(getLeft()).append(" like '%").append(quoted).append("%' ");
			return cond.toString();
		} else if (Operation.equals("endWith")) {
			cond.append(getLeft()).append(" like '%").append(quoted).append("' ");
			return cond.toString();
		} else if (Operation.equals("startWith")) {
			cond.append(getLeft()).append(" like '").append(quoted).append("%' ");
			return cond.toString();
		} else if (Operation.equals("pattern")) {
			cond.append(getLeft()).append(" like '").append(quoted).append("' ");
			return cond.toString();
		} else if (Operation.equals("$gt"))
			cond.append(getLeft()).append(" > ");
		else if (Operation.equals("$gte"))
			cond.append(getLeft()).append(" >= ");
		else if (Operation.equals("$lte"))
			cond.append(getLeft()).append(" <= ");
		else if (Operation.equals("$lt"))
			cond.append(getLeft()).append(" < ");
		else if (Operation.equals("$ne"))
			cond.append(getLeft()).append(" != ");
		
		// Comparison operations write only the field and operator; the value is added here in a
		// form chosen by Datatype. Int 18 with $gte on age gives "age >= 18", long 5 on n gives "n
		// = 5L", datetime gives an unquoted date(...) call, and any other datatype gives a quoted
		// string such as "name = 'x' ".
		if (Datatype.equals("int") || Datatype.equals("float") || Datatype.equals("boolean"))
			cond.append(getRight());
		else if (Datatype.equals("long"))
			cond.append(getRight()).append("L");
		else if (Datatype.equals("datetime")) 
			cond.append("date(").append(getRight()).append(") ");
		else
			cond.append("'").append(quoted).append("' ");
		return cond.toString();
	}
	public String toString() {
		// The text form is the XML of toElement.
		return this.toElement().asXML();
	}
}
