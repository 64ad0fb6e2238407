/*
 * Registers validators built from a Cardinality, matcher and reporter, then runs them and counts
 * failures. that() stores each DefaultValidator under its unique key and also indexes that key by
 * instance and method name. getKey can then find the key, and validate(String) can run that single
 * validator. Every validate variant resets invalidateNum first, so getInvlidateNum reports only
 * the most recent run.
 */
package com.dordenia.sysplat.common.tool.validation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultValidationBuilder implements Validation {

	Map<String, Validator> validators = new HashMap<String, Validator>();
	/**
	 * Two levels, instance to method name to validator key. Instances are looked up by equals and
	 * hashCode, and registering the same instance and method again overwrites the indexed key.
	 */
	Map<Object, Map<String, String>> index = new HashMap<Object, Map<String, String>>();;
	/**
	 * Number of validators whose execute() returned false in the latest run.
	 */
	int invalidateNum;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String that(Cardinality carinality, Matcher matcher, Reporter reporter){
		
		Validator validator = new DefaultValidator(carinality,  matcher, reporter);
		// A validator with the same unique key replaces the earlier one.
		validators.put(validator.getUniKey(), validator);
		putIndex(carinality, validator.getUniKey());
		return validator.getUniKey();
	}
	
	public String getKey(Object instance, String smethod){
		// Returns null when the instance was never registered or has no entry for that method
		// name.
		if(index.containsKey(instance) && index.get(instance).containsKey(smethod)){
			return index.get(instance).get(smethod);
		}else{
			return null;
		}
	}

	
	protected void putIndex(Cardinality cari, String key){
		if(index.containsKey(cari.instance)){
			index.get(cari.instance).put(cari.smethod, key);
		}else{
			Map<String, String> subindex = new HashMap<String, String>();
			subindex.put(cari.smethod, key);
			index.put(cari.instance, subindex);
		}
	}
	
	@Override
	public void validate(){
		invalidateNum = 0;
		Iterator<Validator> iter = validators.values().iterator();
		while(iter.hasNext()){
			Validator validator = iter.next();
			// Runs every validator even after failures, in HashMap iteration order.
			if(! validator.execute() ){
				invalidateNum ++;
			}
		}
	}
	
	@Override
	public void validate(Boolean firstbreak){
	
		invalidateNum = 0;
		Iterator<Validator> iter = validators.values().iterator();
		while(iter.hasNext()){
			Validator validator = iter.next();
			// Counts validators whose execute() returns false. With firstbreak it stops at the
			// first such one, and HashMap order decides which that is.
			if ( ! validator.execute() ) {
				invalidateNum++;

				if (firstbreak) {
					return;
				}
			}
		}
	
	}

	@Override
	public void validate(String key) {
		invalidateNum = 0;
		// An unknown key runs nothing and leaves the count at 0.
		if(validators.containsKey(key)){
			Validator validator = validators.get(key);
			if (! validator.execute()) {
				invalidateNum++;
			}
		}
		return;
	}

	@Override
	public int getInvlidateNum(){
		return invalidateNum;
	}
	
}
