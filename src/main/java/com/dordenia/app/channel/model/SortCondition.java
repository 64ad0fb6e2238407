package com.dordenia.app.channel.model;

/**
 * The sorting condition
 */
public enum SortCondition {

    NAME,TIME
}
