/*
 * Wraps a native word-segmentation library behind one shared instance. The constructor makes sure
 * the user dictionary file exists, and InitFriso must succeed before any other call does real
 * work. FinalizeFriso ends that session. Each query method checks the inited flag first; when the
 * flag is not set, it returns a fixed fallback (empty string, false or -1) instead of calling the
 * native side. AddUserAnno turns the named type constants into power-of-two codes before handing a
 * word to the native layer.
 */
package com.dordenia.sysplat.common.tool.semantic;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 语义工具类
 */
public class SemanticTool {
	private static Logger logger = OriLog.getLogger(SemanticTool.class);

	/////////////////////////// 类型静态定义///////////////////////////
	public final static String NONE = "none";
	/** 人物 */
	public final static String PERSON = "person";
	/** 位置 */
	public final static String LOCATION = "location";
	/** 组织 */
	public final static String ORGANIZATION = "organization";
	/** 物品 */
	public final static String ITEM = "item";
	/** 配方 */
	public final static String RECIPE = "recipe";
	/** 事件 */
	public final static String EVENT = "event";
	/** 流程 */
	public final static String PROCESS = "process";
	/** 分类 */
	public final static String DOMAINCAT = "domaincat";
	/** 专业术语 */
	public final static String TERMINOLOGY = "terminology";
	/** 出版物 */
	public final static String WORKS = "works";

	/**
	 * The path is relative, so it resolves against the process working directory; the constructor
	 * creates it there as an empty file if it is missing.
	 */
	private static final String USER_DICT = "dict" + File.separator
			+ "lex-user.lex";

	/////////////////////////// 类型静态定义///////////////////////////
	/** 实例 */
	private static SemanticTool inst = null;

	/**
	 * Builds one shared instance on first use; synchronized so that two first callers cannot each
	 * create one. The constructor is public, so other instances can still exist, each with its own
	 * inited flag.
	 */
	public static synchronized SemanticTool getInstance() {
		if (inst == null) {
			inst = new SemanticTool();
		}
		return inst;
	}

	/** 语义中间件对象 */
	private ONativeFunctions semanticNative;
	/** 是否初始化 */
	private boolean inited;

	/** 默认构造方法，用户词典文件不存在时创建 */
	public SemanticTool() {
		semanticNative = new ONativeFunctions();
		inited = false;
		File dictFile = new File(USER_DICT);
		if (!dictFile.exists()) {
			// A failure to create the file is only logged, and construction still completes.
			try {
				dictFile.createNewFile();
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
	}

	/**
	 * 初始化friso函数
	 * 
	 * @return 整形，1-成功，0-失败
	 */
	public int InitFriso() {
		int ret = semanticNative.InitFriso();
		// Any positive native result counts as initialized; 0 or a negative value leaves the other
		// methods returning their fallbacks.
		inited = ret > 0;
		return ret;
	}

	/**
	 * 结束函数
	 * 
	 * @return 整形，1-成功，0-失败，未初始化时返回-1
	 */
	public int FinalizeFriso() {
		if (!inited) {
			return -1;
		}
		// The flag is cleared before the native call, so even if finalization reports failure,
		// later calls return fallbacks until InitFriso runs again.
		inited = false;
		return semanticNative.FinalizeFriso();
	}

	/**
	 * 获取拆分词组
	 * 
	 * @param sentence
	 *            无拆分词组
	 * @return 拆分后词组，未初始化时返回空字符串
	 */
	public String GetSplittedWords(String sentence) {
		if (!inited) {
			return "";
		}
		String ret = semanticNative.GetSplittedWords(sentence);
		return ret;
	}

	/**
	 * 词组是否存在
	 * 
	 * @param word
	 *            拆分词组
	 * @return 是否存在 true-存在 false-不存在
	 */
	public boolean WordExists(String word) {
		if (!inited) {
			return false;
		}
		// Null or empty words are rejected here and never reach the native call.
		if (word == null || word.isEmpty()) {
			return false;
		}
		int ret = semanticNative.WordExists(word);
		return ret>0;
	}

	/**
	 * 添加P内容注释，类型 1-人物，2-地点，4-组织，8-物品，16-事件，
	 * 32-流程，64-配方，128-专用术语或特殊词汇，256-出版物
	 * 
	 * @param word
	 *            单词
	 * @param annoType
	 *            注释类型，例如人物、地点等
	 * @return 添加是否成功 1-成功 0-失败，参数无效或未初始化时返回-1
	 */
	public int AddUserAnno(String word, String annoType) {
		if (!inited) {
			return -1;
		}
		if (word == null || word.isEmpty()) {
			return -1;
		}
		if (annoType == null || annoType.equals(NONE)) {
			return -1;
		}
		// Each known type maps to its own bit: "location" gives 2 and "works" gives 256. DOMAINCAT
		// or any other unmatched string leaves type at 0, and 0 is still passed to the native
		// call.
		int type = 0;
		if (annoType.equals(PERSON)) {
			type = 1;
		} else if (annoType.equals(LOCATION)) {
			type = 2;
		} else if (annoType.equals(ORGANIZATION)) {
			type = 4;
		} else if (annoType.equals(ITEM)) {
			type = 8;
		} else if (annoType.equals(EVENT)) {
			type = 16;
		} else if (annoType.equals(PROCESS)) {
			type = 32;
		} else if (annoType.equals(RECIPE)) {
			type = 64;
		} else if (annoType.equals(TERMINOLOGY)) {
			type = 128;
		} else if (annoType.equals(WORKS)) {
			type = 256;
		}
		// The native result is returned unchanged, so apart from the -1 from the checks above, the
		// caller sees whatever code the library gives.
		int ret = semanticNative.AddUserAnno(word, type);
		return ret;
	}
}
