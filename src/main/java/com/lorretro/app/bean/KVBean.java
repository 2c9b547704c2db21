/*
 * Plain holder pairing a key and value with an id; it has no logic.
 */
package com.lorretro.app.bean;

/**
 * 
 *	通用的id/value
 */
public class KVBean {

	public String key;
	public String value;
	public String id;
}
