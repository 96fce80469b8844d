/*
 * Holds only bool and string accessors, where SmartFox's ISFSObject also has numbers, arrays,
 * nested objects and more.
 */
package com.smartfoxserver.v2.entities.data;

/**
 * Stand-in for the SmartFox client library's keyed object of typed values.
 */
public interface ISFSObject {
	void putBool(String key, boolean value);
	void putUtfString(String key, String value);
	Boolean getBool(String key);
	String getUtfString(String key);
}
