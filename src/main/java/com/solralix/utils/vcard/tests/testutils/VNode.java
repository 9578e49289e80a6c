package com.solralix.utils.vcard.tests.testutils;

import java.util.ArrayList;

/**
 * Used for parser testing.
 */
public class VNode {
    /**
     * Properties in the order they were added; the list starts empty, never null.
     */
    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
