/*
 * Declares an empty page model holding no fields or methods.
 */
package com.dordenia.app.setting.model;

public class VersionUpdatePageModel {
}
