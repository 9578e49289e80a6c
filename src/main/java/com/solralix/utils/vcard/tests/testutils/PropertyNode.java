package com.solralix.utils.vcard.tests.testutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One parsed property as a parser test records it in a VNode: name, value (whole and split),
 * decoded bytes, parameters and groups.
 */
public class PropertyNode {

	public String propName;

	public String propValue;

	public List<String> propValue_vector = new ArrayList<String>();

	public byte[] propValue_bytes;

	public Map<String, Set<String>> paramMap = new LinkedHashMap<String, Set<String>>();

	public Set<String> propGroupSet = new LinkedHashSet<String>();
}
