/*
 * Shared constants for the image tools: the operation names matched against a pane's operate
 * string in ImageGroupController, a comma-separated list of image extensions, and integer codes
 * grouped as ADD_ and DATA_ values.
 */
package com.dordenia.tool.constants;

public class ImageHelper {

    static final public String OPERATE_OPEN = "open";

    static final public String OPERATE_DELETE = "delete";

    static final public String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";

    static final public int ADD_DEFAULT = 10;

    static final public int ADD_COPY = 20;

    static final public int ADD_TRANSFER = 30;

    static final public int DATA_NORMAL = 0;

    static final public int DATA_UNSUPPORT = 1;

    static final public int DATA_ERROR = 2;

    static final public int DATA_ENCRYPTED = 3;

    static final public int DATA_NO_EXISTS = 4;

}
