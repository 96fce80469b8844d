package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;

/**
 * Stand-in for the SmartFox client library's array of typed values.
 */
public interface ISFSArray {
	Iterator<SFSDataWrapper> iterator();
}
