/*
 * Holds a tagged word with its tag type and remembers the type it had before the latest change.
 */
package com.dordenia.app.explorer.widget.anno;

import com.dordenia.app.explorer.data.constant.AnnotationType;

/**
 * 一个批注词及其批注类别；改类别时保留原类别（typePrevious），以便找到原来的标签
 */
public class AnnoPair {

	private String word;
	private AnnotationType type;
	private AnnotationType typePrevious;

	public AnnoPair(String word, AnnotationType type) {
		this.word = word;
		this.type = type;
	}

	public String getWord() {
		return word;
	}

	public AnnotationType getType() {
		return type;
	}

	public AnnotationType getTypePrevious() {
		return typePrevious;
	}

	public void setType(AnnotationType type) {
		// Saved first, so retagging A to B leaves typePrevious A; a second retag overwrites it.
		this.typePrevious = this.type;
		this.type = type;
	}
}
