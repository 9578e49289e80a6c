package com.solralix.utils.vcard.tests.testutils;

/**
 * One parsed property as a parser test records it in a VNode.
 */
public class PropertyNode {
}
