/*
 * Release and debug web roots for the referee web pages.
 */
package com.dordenia.app.setting.constants;

public interface RefereeConstants
{
	String REFEREE_WEB_ROOT = "https://web.app.example/client-web/";
	String REFEREE_WEB_ROOT_DEBUG = "https://dev.app.example/client-web/";
}
