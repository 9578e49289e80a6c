/*
 * Holds a guessing question, its answer, the answer length and a value from "isAnswer", filled
 * from JSON by fillThis or through the setters.
 */
package com.solralix.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class GuessInfo  implements Serializable{
	
	/**
	 * These codes run from 1 to 3 and are not read within this class.
	 */
	public static final int USER_CAN_NOT_SEE_ANSWER = 1;
	public static final int USER_CAN_SEE_ANSWER_SHARE = 2;
	public static final int USER_CAN_SEE_ANSWER = 3;
	private String guessQuestion;
	private String guessAnswer;
	private int answerLength;
	private int seeAnswerValue;
	public String getGuessQuestion() {
		return guessQuestion;
	}
	public void setGuessQuestion(String guessQuestion) {
		this.guessQuestion = guessQuestion;
	}
	public String getGuessAnswer() {
		return guessAnswer;
	}
	public void setGuessAnswer(String guessAnswer) {
		this.guessAnswer = guessAnswer;
	}
	public int getSeeAnswerValue() {
		return seeAnswerValue;
	}
	public void setSeeAnswerValue(int seeAnswerValue) {
		this.seeAnswerValue = seeAnswerValue;
	}
	/**
	 * @return the answerLength
	 */
	public int getAnswerLength() {
		return answerLength;
	}
	/**
	 * @param answerLength the answerLength to set
	 */
	public void setAnswerLength(int answerLength) {
		this.answerLength = answerLength;
	}
	
	/**
	 * A null json is ignored and leaves every field unchanged; otherwise each field is
	 * overwritten, and missing keys give "" or 0.
	 */
	public void fillThis(JSONObject json){
		if(json != null){
			// The question text comes from the key "content", and seeAnswerValue comes from
			// "isAnswer".
			this.guessQuestion = json.optString("content");
			this.guessAnswer = json.optString("answer");
			this.seeAnswerValue = json.optInt("isAnswer");
			this.answerLength = json.optInt("answerLength");
		}
	}
	
	

}
