/*
 * Constants for the time-flow client: the accepted image extensions as one comma-separated string,
 * edit command strings that list actions compare against, frame and mouse-event codes, and a
 * temporary directory path.
 */
package com.dordenia.app.timeflow.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

public interface TimeFlowClientConstants {
    String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";
    String EDIT_OPEN = "open";
    String EDIT_DELETE = "delete";
    String EDIT_SHARE = "share";
    String EDIT_ANCHOR = "anchor";
    String EDIT_NONE = "none";
    String EDIT_SELECT = "select";

    // 待办事项(信息点为随记)在日程Frame上使用的图标类型
    String TODO_TYPE = "2005";
    // 纪念日(信息点为随记)在日程Frame上使用的图标类型
    String COMMEMORATE_TYPE = "2003";
    // 公告事项在日程Frame上使用的图标类型
    String NOTICE_TYPE = "2015";

    // 已经选中的时光行，移动到此时光行
    int MARKED_FRAME = 0;
    // 时光行视图的Frame
    int FUTURE_FRAME = 1;
    int MOUSE_MOVE_IN = 26;
    int MOUSE_MOVE_OUT = 27;


    /**
     * Computed once when the interface is initialized: the shared temp directory plus a "timeflow"
     * folder and a trailing separator, so file names can be appended directly.
     */
    String TIMEFLOW_TEMP = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + DordeniaDataUtils.FILE_SEPARATOR;
}
