/*
 * Mutable holder for one opinion row: ids, text, author details, date, agree and disagree counts,
 * and bOption1.
 */
package com.valdenia.inmyopinion;

public class OpinionItem {
    public int opinionDbId;
    public String opinionStr;
    public String userId;
    public String photoUrl;
    public String userName;
    public String opinionDate;
    public int agreeCount;
    public int disagreeCount;
    public int bOption1;

}
