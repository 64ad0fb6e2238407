/*
 * Enumerates how an archived item arrived, pairing an int code with a string name, and maps either
 * back to a constant.
 */
package com.dordenia.app.explorer.data.constant;

public enum ArchivedType {

	CREATE(0,"created"),
	RECEIVE(1,"retrieved"),
	RECEIVE_INFOCOMMU(2,"retrieved_infocommu"),
	CREATE_DATASYNC(3,"created_datasync");

	int code;
	String name;
	ArchivedType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}
	/*
		通过code获得类型
	 */
	public static ArchivedType getType(int code){
		for(ArchivedType type:ArchivedType.values()){
			if(type.getCode()==code){
				return type;
			}
		}
		// Unmatched codes fall back to CREATE, never null; e.g. getType(7) returns CREATE, the
		// same as getType(0).
		return CREATE;
	}
	/*
		通过name获得的类型
	 */
	public static ArchivedType getType(String name){
		for(ArchivedType type:ArchivedType.values()){
			if(type.getName().equals(name)){
				return type;
			}
		}
		// A null or unknown name also yields CREATE, since equals(null) is false for every
		// constant.
		return CREATE;
	}


}
