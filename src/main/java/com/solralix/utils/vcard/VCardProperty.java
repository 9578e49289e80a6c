package com.solralix.utils.vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One property line of a vCard after decoding: its name (upper case), its parameters
 * (names upper case, each name with its values in order), the decoded text value, that value
 * split into its components, and for BASE64 values the decoded bytes.
 */
public class VCardProperty {

	private String name;
	/**
	 * Names keep insertion order. A name given again adds to its existing collection instead of
	 * replacing it.
	 */
	private final Map<String, Collection<String>> parameterMap = new LinkedHashMap<String, Collection<String>>();
	private String rawValue;
	private List<String> valueList = new ArrayList<String>();
	private byte[] byteValue;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParameter(String paramName, String paramValue) {
		Collection<String> values = parameterMap.get(paramName);
		if (values == null) {
			// A set, so the same value given twice for one name is kept once, in the order first
			// seen.
			values = new LinkedHashSet<String>();
			parameterMap.put(paramName, values);
		}
		values.add(paramValue);
	}

	/**
	 * The values of one parameter, or null when the property does not have it.
	 */
	public Collection<String> getParameters(String paramName) {
		return parameterMap.get(paramName);
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	/**
	 * The whole value as text, after unfolding and decoding, before it is split.
	 */
	public String getRawValue() {
		return rawValue;
	}

	public void setValues(List<String> values) {
		// The list is stored as given, not copied, so later changes to it show here. Passing null
		// replaces the initial empty list.
		this.valueList = values;
	}

	/**
	 * The value's components: several for N, ADR and ORG (split at ";"), one otherwise.
	 */
	public List<String> getValueList() {
		return valueList;
	}

	public void setByteValue(byte[] byteValue) {
		this.byteValue = byteValue;
	}

	/**
	 * The decoded bytes of a BASE64 value, or null.
	 */
	public byte[] getByteValue() {
		return byteValue;
	}
}
