/*
 * Holds one shared integer constant, 0x01, named as an activity request code.
 */
package com.norlafen.utils;

public class IntentHelper {
	public static final int ACTIVITY_REQ_QCODE = 0x01;
}
