/*
 * Wraps native word splitting and user annotation calls behind one shared, lazily created
 * instance. InitFriso must return a positive value before the other calls reach native code; until
 * then, or after FinalizeFriso, they return an empty string, false or -1. AddUserAnno maps an
 * annotation type name to a bit-flag value before passing the word on.
 */
package com.dordenia.sysplat.common.tool.semantic;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

public class SemanticTool {
	public static final String NONE = "none";
	public static final String PERSON = "person";
	public static final String LOCATION = "location";
	public static final String ORGANIZATION = "organization";
	public static final String ITEM = "item";
	public static final String RECIPE = "recipe";
	public static final String EVENT = "event";
	public static final String PROCESS = "process";
	public static final String DOMAINCAT = "domaincat";
	public static final String TERMINOLOGY = "terminology";
	public static final String WORKS = "works";
	
	private static SemanticTool inst = null;
	/**
	 * Synchronized so concurrent first calls create only one shared instance; the constructor is
	 * public, so separate instances can still be made.
	 */
	public static synchronized SemanticTool getInstance()
	{
		if (inst == null)
		{
			inst = new SemanticTool();
		}
		return inst;
	}
	
	private ONativeFunctions semanticNative;
	private boolean inited;

	public SemanticTool()
	{
		semanticNative = new ONativeFunctions();
		inited = false;
	}

	public int InitFriso() {
		int ret = semanticNative.InitFriso();
		// A zero or negative native result leaves the tool uninitialised.
		inited = ret > 0;
		return ret;
	}
	
	public int FinalizeFriso() {
		if (!inited)
		{
			return -1;
		}
		inited = false;
		return semanticNative.FinalizeFriso();
	}
	
	public String GetSplittedWords(String sentence) {
		if (!inited)
		{
			return "";
		}
		return semanticNative.GetSplittedWords(sentence);
	}
	
	public boolean WordExists(String word) {
		if (!inited)
		{
			return false;
		}
		if (word == null || word.isEmpty())
		{
			return false;
		}
		int ret = semanticNative.WordExists(word);
		return ret > 0;
	}
	
	public int AddUserAnno(String word, String annoType) {
		if (!inited)
		{
			return -1;
		}
		
		if (word == null || word.isEmpty() || annoType == null || annoType.equals(SemanticTool.NONE))
		{
			return -1;
		}
		// Each known type gets a distinct power of two, for example location gives 2 and works
		// gives 256; an unmatched name such as domaincat leaves type 0 and is still passed on.
		int type = 0;
		if (annoType.equals(SemanticTool.PERSON))
		{
			type = 1;
		}
		else if (annoType.equals(SemanticTool.LOCATION))
		{
			type = 2;
		}
		else if (annoType.equals(SemanticTool.ORGANIZATION))
		{
			type = 4;
		}
		else if (annoType.equals(SemanticTool.ITEM))
		{
			type = 8;
		}
		else if (annoType.equals(SemanticTool.EVENT))
		{
			type = 16;
		}
		else if (annoType.equals(SemanticTool.PROCESS))
		{
			type = 32;
		}
		else if (annoType.equals(SemanticTool.RECIPE))
		{
			type = 64;
		}
		else if (annoType.equals(SemanticTool.TERMINOLOGY))
		{
			type = 128;
		}
		else if (annoType.equals(SemanticTool.WORKS))
		{
			type = 256;
		}
		return semanticNative.AddUserAnno(word, type);
	}
}
