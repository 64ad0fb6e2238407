package com.dordenia.framework.widget.basic.listView;

/**
 * @Description: 用于设置头标题的样式
 * @ClassName: IconTablelHeaderRenderer
 */
public class IconTablelHeaderRenderer  {

}
