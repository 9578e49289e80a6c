/*
 * Builds GuessCardAnswer objects from an answer page. The base parse sets availableJsonObject,
 * then each object of its "data" array is filled and collected, in array order, in the list
 * getDatas returns.
 */
package com.solralix.request.impl;

import com.solralix.entity.GuessCardAnswer;
import com.solralix.request.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a page of the answers given to a guess card ("data").
 */
public class GuessCardAnswerRequest extends BaseJsonRequest {

	private ArrayList<GuessCardAnswer> datas = new ArrayList<GuessCardAnswer>();

	public ArrayList<GuessCardAnswer> getDatas() {
		return datas;
	}

	@Override
	public void parse(JSONObject json) {
		parseBaseConstructure(json);
		// A null body or a missing "data" leaves the list empty rather than failing.
		if (availableJsonObject != null) {
			JSONArray answerArray = availableJsonObject.optJSONArray("data");
			if (answerArray != null && answerArray.length() > 0) {
				for (int i = 0; i < answerArray.length(); i++) {
					JSONObject answerObject = answerArray.optJSONObject(i);
					if (answerObject != null) {
						GuessCardAnswer answer = new GuessCardAnswer();
						answer.fillThis(answerObject);
						datas.add(answer);
					}
				}
			}
		}
	}

}
