package com.norletec.application.wear.utils;

import com.norletec.application.utils.AppConstants;

/** The feeds the watch reads: the same news RSS and branch list as the phone app. */
public class GlobalVars {
    public static String news = AppConstants.RSS_FEED_URL;
    public static String branch = AppConstants.BRANCH_LOCATOR_URL;
}
