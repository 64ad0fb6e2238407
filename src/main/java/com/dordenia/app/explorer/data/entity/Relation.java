/*
 * Holds a relation from a source information to a target one, with a grade, a type, a relation
 * label and a creation time. Relations can be copied with their own creation time, and they sort
 * strongest first, then newest first when grades are equal.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;
import com.dordenia.app.explorer.data.constant.RelationType;

/** 信息间的关联 */
public class Relation implements Cloneable, Comparable<Relation> {

	private String id;
	private String srcInfoId;
	private String tgtInfoId;
	private int grade;
	private RelationType type;
	private String relation;
	private Date createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrcInfoId() {
		return srcInfoId;
	}

	public void setSrcInfoId(String srcInfoId) {
		this.srcInfoId = srcInfoId;
	}

	public String getTgtInfoId() {
		return tgtInfoId;
	}

	public void setTgtInfoId(String tgtInfoId) {
		this.tgtInfoId = tgtInfoId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public RelationType getType() {
		return type;
	}

	public void setType(RelationType type) {
		this.type = type;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	@Override
	public Relation clone() throws CloneNotSupportedException {
		// super.clone copies fields by reference, and Date is mutable, so the Date is cloned next
		// to keep the copy's time separate from the original's.
		Relation relation = (Relation) super.clone();
		if (createtime != null) {
			relation.createtime = (Date) createtime.clone();
		}
		return relation;
	}

	/**
	 * Stronger relations (higher grade) first, then the newer ones.
	 */
	@Override
	public int compareTo(Relation other) {
		if (grade != other.grade) {
			// Subtracting gives descending grade order. For example, with grades 5 and 2, the
			// grade-5 relation gets 2 - 5 = -3 and is placed first.
			return other.grade - grade;
		}
		// A missing creation time sorts after any set one, and two missing times compare equal.
		if (createtime == null || other.createtime == null) {
			return createtime == null ? (other.createtime == null ? 0 : 1) : -1;
		}
		// The arguments are swapped so that the later date comes first.
		return other.createtime.compareTo(createtime);
	}
}
