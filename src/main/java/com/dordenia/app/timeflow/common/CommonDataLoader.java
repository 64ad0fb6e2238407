/*
 * Declares an empty Thread subclass that adds nothing to Thread.
 */
package com.dordenia.app.timeflow.common;

public class CommonDataLoader extends Thread{
}
