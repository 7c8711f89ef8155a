/*
 * Holder for one question, filled field by field from JSON in setQuestionListData.
 */
package com.valdenia.inmyopinion;

public class QuestionItem {
    public int qDbId;
    public int option1Count;
	public int option2Count;
	public String userId;
	public String userName;
	public String photoUrl;
	public String questionStr;
	public String option1;
	public String option2;
	public String qDate;
}
