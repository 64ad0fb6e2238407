package com.dordenia.framework.config.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * 用户参数类
 */
public class UserConfigConstants {

    //用户参数存放目录
    public static final String DIR_CONFIG = DordeniaDataUtils.DIR_DORDENIA_FRAMEWORK + "config";

    //用户参数文件名称
    public static final String NAME_FILE_USER_CONFIG = "user.properties";

    //用户参数文件
    public static final String FILE_USER_CONFIG = DIR_CONFIG + File.separator + NAME_FILE_USER_CONFIG;

    //用户参数模板文件名称
    public static final String NAME_FILE_USER_TPL_CONFIG = "user_tpl.properties";

    //用户参数文件模板
    public static final String FILE_USER_TPL_CONFIG = "config" + File.separator + NAME_FILE_USER_TPL_CONFIG;


    //用户参数--配置文件更新总次数
    public static final String NAME_CONFIG_UPDCOUNT = "config_updcount";

    //用户参数--界面风格
    public static final String NAME_UI_FRAME_STYLE = "ui_frame_style";

    //用户参数--界面比例
    public static final String NAME_UI_FRAME_PERCENT = "ui_frame_percent";


    //参数--界面风格相关--全屏
    public static final String TYPE_UI_FRAME_STYLE_FULL = "full";

    //参数--界面风格相关--显示任务栏按钮
    public static final String TYPE_UI_FRAME_STYLE_SHOWTASKBAR = "showtaskbar";

    //参数--界面风格相关--按比例显示
    public static final String TYPE_UI_FRAME_STYLE_PERCENT = "percent";

}
