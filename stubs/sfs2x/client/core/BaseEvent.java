package sfs2x.client.core;

import java.util.Map;

/**
 * Stand-in for the SmartFox client library's event (the library is not served by a registry): its
 * type, such as "login", and its arguments by name.
 */
public class BaseEvent {
	private final String type;
	private final Map<String, Object> arguments;

	public BaseEvent(String type, Map<String, Object> arguments) {
		this.type = type;
		this.arguments = arguments;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}
}
