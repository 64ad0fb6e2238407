/*
 * Holds one annotation as a category, its text and its source, and it can be copied and sorted.
 * Sorting puts annotations of the same category together and then orders them by text, so a sorted
 * list reads category by category.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;

/** 批注：文字、批注类别（人物、地点……）及其来源（系统或用户） */
public class Annotation implements Cloneable, Comparable<Annotation> {

	private AnnotationType name;
	private String text;
	private AssignType type;

	public AnnotationType getName() {
		return name;
	}

	public void setName(AnnotationType name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public AssignType getType() {
		return type;
	}

	public void setType(AssignType type) {
		this.type = type;
	}

	@Override
	public Annotation clone() {
		try {
			// This copies the fields by reference, so the copy shares the same category, text and
			// source values as the original.
			return (Annotation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * By type (in AnnotationType order), then by text.
	 */
	@Override
	public int compareTo(Annotation other) {
		// If the references are equal, including when both are null, the code goes on to compare
		// the text.
		if (name != other.name) {
			// A null category sorts after any set one, so annotations with no category come last.
			if (name == null || other.name == null) {
				return name == null ? 1 : -1;
			}
			return name.compareTo(other.name);
		}
		// Null text is treated as an empty string, so it sorts before any other text in the same
		// category.
		String a = text == null ? "" : text;
		String b = other.text == null ? "" : other.text;
		return a.compareTo(b);
	}
}
