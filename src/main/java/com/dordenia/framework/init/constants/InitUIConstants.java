/*
 * Holds string keys for values collected on the registration, personal-info and life-domain
 * screens. It also holds the section names used as entries into the initialization properties
 * file. Keys share a prefix with their screen's section name but never equal it. For example
 * INFO_EMAIL is a key, while INFO is a section.
 */
package com.dordenia.framework.init.constants;

/**
 * <p>
 * Title: 初始化过程中UI中涉及到常量
 * </p>
 * <p>
 * Description: 保存初始化过程中与个人信息相关的KEY常量，这里采用了接口的方式
 * 这样省去了要写的代码，实际上java采用接口的方式，对所有成员的作用域都是public，
 * static，final
 * </p>
 */
public interface InitUIConstants {
    // 注册界面上对应的key
    public static final String REG_USERNAME = "BASE_USERNAME";
    public static final String REG_PASSWORD = "BASE_PASSWORD";
    public static final String REG_HINT = "BASE_HINT";
    public static final String REG_HINTANSWER = "BASE_HINTANSWER";
    public static final String REG_USEREXPEPROGRAM = "BASE_USEREXPEPROGRAM";

    // 个人信息界面上对应的key
    public static final String INFO_EMAIL = "INFO_EMAIL";
    public static final String INFO_MOBILE = "INFO_MOBILE";
    public static final String INFO_BIRTHDAY = "INFO_BIRTHDAY";
    public static final String INFO_GENDER = "INFO_GENDER";
    public static final String INFO_LOCATION = "INFO_LOCATION";
    public static final String INFO_LIFESTATE = "INFO_LIFESTATE";
    public static final String INFO_MARITALSTATE = "INFO_MARITALSTATE";
    public static final String INFO_CHILDSTATE = "INFO_CHILDSTATE";
    public static final String INFO_HEADICON = "INFO_HEADICON"; // 头像

    // 生命域界面上对应的key
    public static final String PIPS_LIFEDOMAIN = "PIPS_LIFEDOMAIN";

    // 初始化属性文件入口
    public static final String BASE = "BSAE";
    /**
     * Section names are compared as whole strings, so they cannot be confused with the longer keys
     * that begin with the same text.
     */
    public static final String INFO = "INFO";
    public static final String PIPS = "PIPS";
    public static final String DONE = "DONE";
    
    public static final String PIPS_TEMPLATE_SELECT = "PIPS_TEMPLATE_SELECT";

}
