package com.dordenia.sysplat.common.tool.pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音切分: cuts typed latin letters into pinyin syllables, the pieces joined by "_". A piece is a
 * whole syllable or an initial standing for one (an abbreviation); the last piece may also be the
 * beginning of a syllable still being typed. Every way of cutting is given, fewest pieces first,
 * e.g. "xian" gives "xian", "xi_an"…, "zhg" gives "zh_g". Letters that cut in no way come back as
 * they are. The syllables are those pinyin4j gives (lower case, no tones, ü as v).
 */
public class PinyinSyntaxCut {
	private static final int MAX_CUTS = 64;

	private static final String[] INITIALS = { "zh", "ch", "sh", "b", "p", "m", "f", "d", "t", "n", "l",
			"g", "k", "h", "j", "q", "x", "r", "z", "c", "s", "y", "w" };

	private static Set<String> syllables;
	private static Set<String> prefixes;

	public ArrayList<String> SyntaxCut(String src) {
		ArrayList<String> ret = new ArrayList<String>();
		if (src == null) {
			return ret;
		}
		String input = src.trim().toLowerCase(Locale.ENGLISH);
		if (input.isEmpty()) {
			return ret;
		}
		loadSyllables();
		cut(input, 0, new LinkedList<String>(), ret);
		if (ret.isEmpty()) {
			ret.add(input);
		}
		Collections.sort(ret, new Comparator<String>() {
			public int compare(String a, String b) {
				return pieces(a) - pieces(b);
			}
		});
		return ret;
	}

	private void cut(String input, int from, LinkedList<String> done, ArrayList<String> ret) {
		if (ret.size() >= MAX_CUTS) {
			return;
		}
		if (from == input.length()) {
			StringBuilder sb = new StringBuilder();
			for (String piece : done) {
				if (sb.length() > 0) {
					sb.append('_');
				}
				sb.append(piece);
			}
			ret.add(sb.toString());
			return;
		}
		// longer pieces first, so the cuts with few pieces are found before the limit is reached
		for (int end = input.length(); end > from; end--) {
			String piece = input.substring(from, end);
			boolean last = end == input.length();
			if (syllables.contains(piece) || isInitial(piece) || (last && prefixes.contains(piece))) {
				done.addLast(piece);
				cut(input, end, done, ret);
				done.removeLast();
			}
		}
	}

	private static int pieces(String cut) {
		int n = 1;
		for (int i = 0; i < cut.length(); i++) {
			if (cut.charAt(i) == '_') {
				n++;
			}
		}
		return n;
	}

	private static boolean isInitial(String piece) {
		for (String s : INITIALS) {
			if (s.equals(piece)) {
				return true;
			}
		}
		return false;
	}

	private static synchronized void loadSyllables() {
		if (syllables != null) {
			return;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		Set<String> all = new HashSet<String>();
		Set<String> begins = new HashSet<String>();
		for (char c = 0x4e00; c <= 0x9fa5; c++) {
			String[] readings;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				readings = null;
			}
			if (readings == null) {
				continue;
			}
			for (String r : readings) {
				if (r.matches("[a-z]+") && all.add(r)) {
					for (int i = 1; i < r.length(); i++) {
						begins.add(r.substring(0, i));
					}
				}
			}
		}
		prefixes = begins;
		syllables = all;
	}
}
