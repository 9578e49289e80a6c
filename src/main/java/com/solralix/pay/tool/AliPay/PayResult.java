package com.solralix.pay.tool.AliPay;

/**
 * Reads the text PayTask.pay returns, e.g.
 * resultStatus={9000};memo={};result={partner="..."&amp;success="true"&amp;sign="..."}, into its
 * status and result parts (the memo part is skipped). A part missing from the text reads as "".
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		// A null result leaves both parts as "".
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The value of key={value}. The value ends at the "}" that closes the part, i.e. the last "}"
	 * before the next ";" part or the end of the text, so braces inside a value do not cut it.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = -1;
		int from = 0;
		while (from <= content.length()) {
			int index = content.indexOf(prefix, from);
			if (index < 0) {
				break;
			}
			// A match counts only at the start of the text or right after ';', so a key name that
			// appears inside another part's value is skipped.
			if (index == 0 || content.charAt(index - 1) == ';') {
				start = index + prefix.length();
				break;
			}
			from = index + 1;
		}
		if (start < 0) {
			return "";
		}
		int end = content.length();
		// A part ends at a "};" that is followed by one of the three known keys. Any other "};" is
		// part of the value. For example, "resultStatus={9000};memo={}" gives end 19 and the value
		// "9000".
		int next = content.indexOf("};", start);
		while (next >= 0) {
			String rest = content.substring(next + 2);
			if (rest.startsWith("resultStatus={") || rest.startsWith("memo={") || rest.startsWith("result={")) {
				end = next + 1;
				break;
			}
			next = content.indexOf("};", next + 1);
		}
		int close = content.lastIndexOf('}', end - 1);
		// With no closing brace after start (a truncated part such as "result={abc"), the rest up
		// to end is returned ("abc").
		if (close < start) {
			return content.substring(start, end);
		}
		return content.substring(start, close);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
