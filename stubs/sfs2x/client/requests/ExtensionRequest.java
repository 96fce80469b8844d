package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

/**
 * Stand-in for the SmartFox client library's request to the server's extension: a command with
 * its parameters, at zone level (no room) or to a room.
 */
public class ExtensionRequest implements IRequest {
	public final String command;
	public final ISFSObject params;
	public final Room room;

	public ExtensionRequest(String command, ISFSObject params) {
		this(command, params, null);
	}

	public ExtensionRequest(String command, ISFSObject params, Room room) {
		this.command = command;
		this.params = params;
		this.room = room;
	}
}
