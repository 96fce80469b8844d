/*
 * Adds only ints and objects, where SmartFox's SFSArray also has other types, getters by index and
 * a size.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the SmartFox client library's array: typed values in order, read through its iterator.
 */
public class SFSArray implements ISFSArray {
	private final List<SFSDataWrapper> values = new ArrayList<>();

	public void addInt(int value) {
		values.add(new SFSDataWrapper(SFSDataType.INT, value));
	}

	public void addSFSObject(ISFSObject value) {
		values.add(new SFSDataWrapper(SFSDataType.SFS_OBJECT, value));
	}

	@Override
	public Iterator<SFSDataWrapper> iterator() {
		return values.iterator();
	}
}
