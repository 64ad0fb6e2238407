/*
 * Defines the shared constants of the init flow: numeric action type codes, string identifiers for
 * button actions, the keys under which InitCache stores and reads its values, and the codes for
 * the kind of init in progress. InitCache reads every value through one of the CACHE_* keys, so a
 * key and the type stored under it must stay matched.
 */
package com.dordenia.framework.init.constants;

public class InitConstants {

	/**
	 * Action type codes run from 1 to 15 with no gaps and no repeats, so each code maps to exactly
	 * one action.
	 */
	public final static int ACTION_TYPE_LOGIN = 1 ;
	public final static int ACTION_TYPE_TOLOGIN = 2 ;
	public final static int ACTION_TYPE_FORGETPASS = 3 ;
	public final static int ACTION_TYPE_FORGETPASS_LAST = 4 ;
	public final static int ACTION_TYPE_FORGETPASS_OK = 5 ;
	public final static int ACTION_TYPE_USE = 6 ;
	public final static int ACTION_TYPE_REG = 7 ;
	public final static int ACTION_TYPE_TOREG = 8 ;
	public final static int ACTION_TYPE_TIP = 9;
	public final static int ACTION_TYPE_PERINFO_NEXT = 10;
	public final static int ACTION_TYPE_PERINFO_NOCHANGE_NEXT = 11;
	public final static int ACTION_TYPE_PIPSSET_LAST = 12;
	public final static int ACTION_TYPE_PIPSSET_OK = 13;
	public final static int ACTION_TYPE_EXECUTE_COMPLETE = 14;
	public final static int ACTION_TYPE_NETWORK_PROXY = 15;
	
	
	/**
	 * Button action identifiers are plain strings, so a caller matches them by string equality,
	 * and a change of spelling changes which action matches.
	 */
	public final static String BUTTON_ACTION_LOGIN = "login" ;
	public final static String BUTTON_ACTION_REG = "register" ;
	public final static String BUTTON_ACTION_PROVIENCE = "province" ;
	public final static String BUTTON_ACTION_PERINFO_NEXT = "perinfo_next" ;	
	public final static String BUTTON_ACTION_AGREE_USERIMPROVEMENT = "agree_userimprovement" ;
	public final static String BUTTON_ACTION_SHOW_USERIMPROVEMENT = "show_userimprovement" ;
	public final static String BUTTON_ACTION_AGREE_USERSERVICE = "agree_userservice" ;
	public final static String BUTTON_ACTION_SHOW_USERSERVICE = "show_userservice" ;
	public final static String BUTTON_ACTION_USE = "use" ;
	public final static String BUTTON_ACTION_FORGETPASS = "forgetpassowrd" ;
	public final static String BUTTON_ACTION_RECOVER = "login_recover" ;
	public final static String BUTTON_ACTION_NETWORK_PROXY = "login_network_proxy";
	

	/**
	 * InitCache getters cast whatever is stored under these keys, so a writer must store the
	 * matching type: String for user id, password, mobile, full name and selected domains; Boolean
	 * for CACHE_USEREXPEPROGRAM and CACHE_PIPS_INIT_NEEDSYNC; byte[] for the head icon; JSONObject
	 * for recommended node params; List of String for disabled node ids; Integer for the init
	 * type; DordeniaCloudUser for CACHE_CYDOWUSER.
	 */
	public static final String CACHE_USERID = "cache_userid";
	public static final String CACHE_PASSWORD = "cache_password";
	public static final String CACHE_MOBILE = "cache_mobile";
	public static final String CACHE_FULLNAME = "cache_fullname";	
	public static final String CACHE_SELECTEDDOMAINS = "cache_selecteddomains";
	public static final String CACHE_USEREXPEPROGRAM = "cache_userexpprogram";
	public static final String CACHE_DISABLEDNODEIDS = "cache_disablednodeids";
	public static final String CACHE_HEADICON = "cache_headicon";
	public static final String CACHE_PIPS_RECOMMEND_NODEPARAMS = "cache_pips_recommend_nodeparams";	
	public static final String CACHE_PIPS_INIT_NEEDSYNC = "cache_pips_init_needsync";	
	public static final String CACHE_INIT_TYPE = "cache_init_type";	
	public static final String CACHE_CYDOWUSER = "cache_cydowuser";
	
	/**
	 * Boxed Integer codes 0 to 2 are stored under CACHE_INIT_TYPE and come back as Integer from
	 * InitCache.getInitType.
	 */
	public final static Integer INIT_TYPE_LOGIN = 0;
	public final static Integer INIT_TYPE_REG = 1;	
	public final static Integer INIT_TYPE_USE = 2;
	
}
