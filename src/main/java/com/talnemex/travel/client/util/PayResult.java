/*
 * Splits a semicolon-separated key={value} string and keeps two of its values; null input leaves
 * both null.
 */
package com.talnemex.travel.client.util;

/**
 * 支付结果：resultStatus={...};result={...};memo={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// For example, "resultStatus={A};result={B};memo={C}" gives resultStatus "A" and result
		// "B", and memo is passed over.
		for (String item : rawResult.split(";")) {
			int start = item.indexOf("={");
			// Pieces without "={" or without a closing brace are skipped, and a repeated key keeps
			// its last value.
			if (start < 0 || !item.endsWith("}")) {
				continue;
			}
			String key = item.substring(0, start);
			String value = item.substring(start + 2, item.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
