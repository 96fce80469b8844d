/*
 * Only four types, where SmartFox's SFSDataType also has null, numeric, array and class types.
 */
package com.smartfoxserver.v2.entities.data;

/**
 * Stand-in for the SmartFox client library's data types (the library is not served by a
 * registry): the types that the stand-in's SFSObject and SFSArray hold.
 */
public enum SFSDataType {
	BOOL,
	INT,
	UTF_STRING,
	SFS_OBJECT
}
