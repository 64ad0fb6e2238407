/*
 * Fixed set of annotation kinds for named entities. Each kind carries a numeric code, a lowercase
 * English key, a Chinese display label and a weight. Three static lookups map a code, a key or a
 * label back to a constant, and anything unmatched gives NONE.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 标注类型
 */

public enum AnnotationType {
    NONE(0,"none","未知",0),	//未命名实体
	PERSON(1,"person","人物",7),//人物
	LOCATION(2,"location","地点",9),//地点
	ORGANIZATION(3,"organization","组织",8),//组织
	ITEM(4,"item","物品",6),//物品
	RECIPE(5,"recipe","配方",5),//配方
	EVENT(6,"event","事件",2),//事件
	PROCESS(7,"process","过程",3),//过程
	DOMAINCAT(8,"domaincat","主题类别",10),//主题类别
	TERMINOLOGY(9,"terminology","专业术语",4),//专业术语
	WORKS(10,"works","作品",1);//作品
	
	int code;
	String name;
	String showName;
	/**
	 * Weights run from 0 to 10 with no repeats. NONE has 0, WORKS has 1 and DOMAINCAT has 10.
	 */
	int weight;
	private AnnotationType(int code,String name,String showName,int weight){
		this.code = code;
		this.name = name;
		this.showName = showName;
		this.weight = weight;
	}
	public int getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
	public String getShowName() {
		return showName;
	}
	public int getWeight() {
		return weight;
	}
	/**
	 * Codes 1 to 10 map to their constants. Zero, negatives and anything above 10 fall to NONE, so
	 * 11 gives NONE.
	 */
	public static AnnotationType getTypeByCode(int code){
		switch(code){
		case 1:
				return PERSON;
		case 2:
				return LOCATION;
		case 3:
				return ORGANIZATION;
		case 4:
				return ITEM;
		case 5:
				return RECIPE;
		case 6:
				return EVENT;
		case 7:
				return PROCESS;
		case 8:
				return DOMAINCAT;
		case 9:
				return TERMINOLOGY;
		case 10:
				return WORKS;
		default:
				return NONE;
		}
	}
	/**
	 * Matches the key exactly and case-sensitively, so "Person" gives NONE. A null name throws,
	 * because equals is called on it.
	 */
	public static AnnotationType getTypeByName(String name){
		if(name.equals("person")){
			return PERSON;
		}
		if(name.equals("location")){
			return LOCATION;
		}
		if(name.equals("organization")){
			return ORGANIZATION;
		}
		if(name.equals("item")){
			return ITEM;
		}
		if(name.equals("recipe")){
			return RECIPE;
		}
		if(name.equals("event")){
			return EVENT;
		}
		if(name.equals("process")){
			return PROCESS;
		}
		if(name.equals("domaincat")){
			return DOMAINCAT;
		}
		if(name.equals("terminology")){
			return TERMINOLOGY;
		}
		if(name.equals("works")){
			return WORKS;
		}
		return NONE;
	}
	/**
	 * Uses the same matching on the Chinese label. "未知" reaches NONE through the fallback rather
	 * than through its own check.
	 */
	public static AnnotationType getTypeByShowName(String showName){
		if(showName.equals("人物")){
			return PERSON;
		}
		if(showName.equals("地点")){
			return LOCATION;
		}
		if(showName.equals("组织")){
			return ORGANIZATION;
		}
		if(showName.equals("物品")){
			return ITEM;
		}
		if(showName.equals("配方")){
			return RECIPE;
		}
		if(showName.equals("事件")){
			return EVENT;
		}
		if(showName.equals("过程")){
			return PROCESS;
		}
		if(showName.equals("主题类别")){
			return DOMAINCAT;
		}
		if(showName.equals("专业术语")){
			return TERMINOLOGY;
		}
		if(showName.equals("作品")){
			return WORKS;
		}
		return NONE;
	}
	
}
