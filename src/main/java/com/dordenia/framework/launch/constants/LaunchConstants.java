package com.dordenia.framework.launch.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * LAUNCH_TEMPDIR joins the name straight onto DIR_DORDENIA_TEMP, so that path must already end with a
 * separator.
 */
public class LaunchConstants {

    public static final String LAUNCH_TEMPDIR_NAME = "launch";
    public static final String LAUNCH_TEMPDIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + LAUNCH_TEMPDIR_NAME;
    public static final String LAUNCH_CLOSELOCKFILE_NAME = "closed.lock";
    public static final String LAUNCH_CLOSELOCKFILE = LAUNCH_TEMPDIR + File.separator + LAUNCH_CLOSELOCKFILE_NAME;
}
