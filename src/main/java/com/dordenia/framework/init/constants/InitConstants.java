/*
 * Holds the shared codes of the initialization flow: integer action types that
 * InitContainerPane.naviChanged maps to business panes, string names for button actions, string
 * keys under which InitCache stores values, and the Integer init types saved under
 * CACHE_INIT_TYPE. A pane raises an action type, and the container switches to another pane and
 * may record an init type. Later steps read that init type back through InitCache.
 */
package com.dordenia.framework.init.constants;

public class InitConstants {

    /**
     * Action codes carried by NaviChangeEvent. naviChanged compares them with ==, so each value
     * must stay distinct. For example, 10 moves from the personal info pane (index 3) to the
     * template pane (index 4), and 11 moves back. Codes 2 and 8 have no branch there, so they keep
     * the current pane and only refresh its title, focus and init.
     */
    public static final int ACTION_TYPE_LOGIN                  = 1;    //登录
    public static final int ACTION_TYPE_TOLOGIN                = 2;    //新用户-》登录
    public static final int ACTION_TYPE_FORGETPASS             = 3;    //前往忘记密码
    public static final int ACTION_TYPE_FORGETPASS_LAST        = 4;    //取消忘记密码
    public static final int ACTION_TYPE_FORGETPASS_OK          = 5;    //忘记密码后返回
    public static final int ACTION_TYPE_USE                    = 6;    //开始使用
    public static final int ACTION_TYPE_REG                    = 7;    //注册
    public static final int ACTION_TYPE_TOREG                  = 8;    //老用户-》注册
    public static final int ACTION_TYPE_WELCOME                = 9;    //老用户-》欢迎界面
    public static final int ACTION_TYPE_PERINFO_NEXT           = 10;   //信息下一步
    public static final int ACTION_TYPE_PIPSSET_LAST           = 11;   //范本信息上一步
    public static final int ACTION_TYPE_PIPSSET_OK             = 12;   //范本信息下一步
    public static final int ACTION_TYPE_EXECUTE_COMPLETE       = 13;   //初始化完成
	/**
	 * Opens the network proxy pane at index 6 and leaves the cached init type as it was.
	 */
	public static final int	ACTION_TYPE_NETWORK_PROXY          = 14;	//网络代理服务设置

    /**
     * Button action names. BUTTON_ACTION_REG is also the action-map key that the container invokes
     * when initialization completes for a user who is not new.
     */
    public static final String BUTTON_ACTION_LOGIN                = "login";
    public static final String BUTTON_ACTION_REG                  = "register";
    public static final String BUTTON_ACTION_PROVIENCE            = "province";
    public static final String BUTTON_ACTION_PERINFO_NEXT         = "perinfo_next";
    public static final String BUTTON_ACTION_AGREE_USERIMPROVEMENT= "agree_userimprovement";
    public static final String BUTTON_ACTION_SHOW_USERIMPROVEMENT = "show_userimprovement";
    public static final String BUTTON_ACTION_AGREE_USERSERVICE     = "agree_userservice";
    public static final String BUTTON_ACTION_SHOW_USERSERVICE       = "show_userservice";
    public static final String BUTTON_ACTION_USE                   = "use";
    public static final String BUTTON_ACTION_FORGETPASS            = "forgetpassowrd";
    public static final String BUTTON_ACTION_RECOVER                = "login_recover";
	public static final String	BUTTON_ACTION_NETWORK_PROXY        = "login_network_proxy";

    /**
     * Keys of the InitCache map. Each getter there casts the stored value to a fixed type, so the
     * value put under a key must match it, for example a Boolean under CACHE_USEREXPEPROGRAM and a
     * byte array under CACHE_HEADICON.
     */
    public static final String CACHE_USERID                         = "cache_userid";
    public static final String CACHE_PASSWORD                       = "cache_password";
    public static final String CACHE_MOBILE                         = "cache_mobile";
    public static final String CACHE_FULLNAME                       = "cache_fullname";
    public static final String CACHE_GENDER                         = "cache_gender";
    public static final String CACHE_EMAIL                          = "cache_email";
    public static final String CACHE_BIRTHDAY                       = "cache_birthday";
    public static final String CACHE_CALENDARTYPE                   = "cache_calendartype";
    public static final String CACHE_PROVINCE                       = "cache_province";
    public static final String CACHE_CITY                           = "cache_city";
    public static final String CACHE_LIFESTATE                      = "cache_lifestate";
    public static final String CACHE_MARITALSTATE                   = "cache_maritalstate";
    public static final String CACHE_CHILDSTATE                     = "cache_childstate";
    public static final String CACHE_USEREXPEPROGRAM                = "cache_userexpprogram";
    public static final String CACHE_HEADICON                       = "cache_headicon";
    public static final String CACHE_PIPS_LIFEDOMAIN               = "cache_pips_lifedomain";
    public static final String CACHE_PIPS_TEMPLATE_SELECT           = "cache_pips_template_select";
    public static final String CACHE_PIPS_INIT_NEEDSYNC             = "cache_pips_inti_needsync";
    public static final String CACHE_INIT_TYPE                      = "cache_init_type";
    public static final String CACHE_CYDOWUSER                      = "cache_cydowuser";
    public static final String CACHE_SELECTEDDOMAINS                = "cache_selecteddomains";

    /**
     * Boxed so they can be stored as values in the cache map. naviChanged stores 0 on login, 1 on
     * register and 2 on start-of-use, and InitCache.getInitType returns them.
     */
    public static final Integer INIT_TYPE_LOGIN              = 0; //初始化为：登录
    public static final Integer INIT_TYPE_REG                = 1; //初始化为：注册
    public static final Integer INIT_TYPE_USE                = 2; //初始化为：开始使用

}
