package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SmartFox client library's object: typed values by key. A getter gives null
 * for a missing key.
 */
public class SFSObject implements ISFSObject {
	private final Map<String, SFSDataWrapper> values = new LinkedHashMap<>();

	private Object get(String key) {
		SFSDataWrapper value = values.get(key);
		return value == null ? null : value.getObject();
	}

	@Override
	public void putBool(String key, boolean value) {
		values.put(key, new SFSDataWrapper(SFSDataType.BOOL, value));
	}

	@Override
	public void putUtfString(String key, String value) {
		// Stores a null key or value, where SmartFox's SFSObject throws IllegalArgumentException
		// for either.
		values.put(key, new SFSDataWrapper(SFSDataType.UTF_STRING, value));
	}

	@Override
	public Boolean getBool(String key) {
		return (Boolean) get(key);
	}

	@Override
	public String getUtfString(String key) {
		return (String) get(key);
	}
}
