package com.dordenia.framework.init.constants;

/**
 * 初始化基础信息.
 * 
 */
public class InitConstants {

	/** ACTION_TYPE_LOGIN. */
	public static final int ACTION_TYPE_LOGIN = 1;
	
	/** ACTION_TYPE_TOLOGIN. */
	public static final int ACTION_TYPE_TOLOGIN = 2;
	
	/** ACTION_TYPE_FORGETPASS. */
	public static final int ACTION_TYPE_FORGETPASS = 3;
	
	/** ACTION_TYPE_FORGETPASS_LAST. */
	public static final int ACTION_TYPE_FORGETPASS_LAST = 4;
	
	/** ACTION_TYPE_FORGETPASS_OK. */
	public static final int ACTION_TYPE_FORGETPASS_OK = 5;
	
	/** ACTION_TYPE_USE. */
	public static final int ACTION_TYPE_USE = 6;
	
	/** ACTION_TYPE_REG. */
	public static final int ACTION_TYPE_REG = 7;
	
	/** ACTION_TYPE_TOREG. */
	public static final int ACTION_TYPE_TOREG = 8;
	
	/** ACTION_TYPE_WELCOME. */
	public static final int ACTION_TYPE_WELCOME = 9;
	
	/** ACTION_TYPE_PERINFO_NEXT. */
	public static final int ACTION_TYPE_PERINFO_NEXT = 10;
	
	/** ACTION_TYPE_PIPSSET_LAST. */
	public static final int ACTION_TYPE_PIPSSET_LAST = 11;
	
	/** ACTION_TYPE_PIPSSET_OK. */
	public static final int ACTION_TYPE_PIPSSET_OK = 12;

	/** ACTION_TYPE_EXECUTE_COMPLETE. */
	public static final int ACTION_TYPE_EXECUTE_COMPLETE = 13;
	
	/** BUTTON_ACTION_LOGIN. */
	public static final String BUTTON_ACTION_LOGIN = "login";

	/** BUTTON_ACTION_REG. */
	public static final String BUTTON_ACTION_REG = "register";

	/** BUTTON_ACTION_PROVIENCE. */
	public static final String BUTTON_ACTION_PROVIENCE = "province";

	/** BUTTON_ACTION_PERINFO_NEXT. */
	public static final String BUTTON_ACTION_PERINFO_NEXT = "perinfo_next";

	/** BUTTON_ACTION_AGREE_USERIMPROVEMENT. */
	public static final String BUTTON_ACTION_AGREE_USERIMPROVEMENT = "agree_userimprovement";
	
	/** BUTTON_ACTION_SHOW_USERIMPROVEMENT. */
	public static final String BUTTON_ACTION_SHOW_USERIMPROVEMENT = "show_userimprovement";

	/** BUTTON_ACTION_AGREE_USERSERVICE. */
	public static final String BUTTON_ACTION_AGREE_USERSERVICE = "agree_userservice";
	
	/** BUTTON_ACTION_SHOW_USERSERVICE. */
	public static final String BUTTON_ACTION_SHOW_USERSERVICE = "show_userservice";
	
	/** BUTTON_ACTION_USE. */
	public static final String BUTTON_ACTION_USE = "use";
	
	/** BUTTON_ACTION_FORGETPASS. */
	public static final String BUTTON_ACTION_FORGETPASS = "forgetpassowrd";

	/** CACHE_USERID. */
	public static final String CACHE_USERID = "cache_userid";

	/** CACHE_PASSWORD. */
	public static final String CACHE_PASSWORD = "cache_password";

	/** CACHE_MOBILE. */
	public static final String CACHE_MOBILE = "cache_mobile";

	/** CACHE_FULLNAME. */
	public static final String CACHE_FULLNAME = "cache_fullname";

	/** CACHE_GENDER. */
	public static final String CACHE_GENDER = "cache_gender";

	/** CACHE_EMAIL. */
	public static final String CACHE_EMAIL = "cache_email";

	/** CACHE_BIRTHDAY. */
	public static final String CACHE_BIRTHDAY = "cache_birthday";

	/** CACHE_CALENDARTYPE. */
	public static final String CACHE_CALENDARTYPE = "cache_calendartype";

	/** CACHE_PROVINCE. */
	public static final String CACHE_PROVINCE = "cache_province";

	/** CACHE_CITY. */
	public static final String CACHE_CITY = "cache_city";

	/** CACHE_LIFESTATE. */
	public static final String CACHE_LIFESTATE = "cache_lifestate";

	/** CACHE_MARITALSTATE. */
	public static final String CACHE_MARITALSTATE = "cache_maritalstate";

	/** CACHE_CHILDSTATE. */
	public static final String CACHE_CHILDSTATE = "cache_childstate";

	/** CACHE_USEREXPEPROGRAM. */
	public static final String CACHE_USEREXPEPROGRAM = "cache_userexpprogram";

	/** CACHE_HEADICON. */
	public static final String CACHE_HEADICON = "cache_headicon";

	/** CACHE_PIPS_LIFEDOMAIN. */
	public static final String CACHE_PIPS_LIFEDOMAIN = "cache_pips_lifedomain";

	/** CACHE_PIPS_TEMPLATE_SELECT. */
	public static final String CACHE_PIPS_TEMPLATE_SELECT = "cache_pips_template_select";

	/** 初始化方式 登录、注册、直接使用. */
	public static final String CACHE_INIT_TYPE = "cache_init_type";

	/** INIT_TYPE_LOGIN. */
	public static final Integer INIT_TYPE_LOGIN = 0;

	/** INIT_TYPE_REG. */
	public static final Integer INIT_TYPE_REG = 1;

	/** INIT_TYPE_USE. */
	public static final Integer INIT_TYPE_USE = 2;

}
