/*
 * Hands out the integers from 0 through the constructor argument in random order without repeats
 * until reset is called.
 */
package com.dordenia.app.timeflow.client.comp.background;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TravNumberRandom {
	private Integer number;
	private List<Integer> nousednum;
	private Set<Integer> usednum;
	Random random;

	public TravNumberRandom(int number) {
		// The stored count is one more than the argument, which makes the argument the largest
		// value, so 7 gives the eight values 0 to 7.
		this.number = number+1;
		random = new Random();
		nousednum = new ArrayList<Integer>();
		usednum = new HashSet<Integer>();
		regenNoUsedNumber();
	}

	public void reset() {
		usednum.clear();
		regenNoUsedNumber();
	}

	/**
	 * trav a random number. If have number, return - Integer type or return
	 * null
	 */
	public Integer trav() {
		if (!hasNext())
			return null;
		int size = nousednum.size();
		Integer ind = random.nextInt(size);
		Integer ret = nousednum.get(ind);
		usednum.add(ret);
		// Rebuilding the pool after each pick removes the returned number. hasNext then turns
		// false once every value has been drawn, and trav returns null.
		regenNoUsedNumber();
		return ret;
	}

	public Boolean hasNext() {
		return nousednum.size() > 0;
	}

	private void regenNoUsedNumber() {
		nousednum.clear();
		for (Integer i = 0; i < number;) {
			if (!usednum.contains(i)) {
				nousednum.add(i);
			}
			++i;
		}
	}
}
