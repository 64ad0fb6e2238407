/*
 * Declares an empty public type with no fields or methods.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

public class TimeRulerDef
{
}
