package sfs2x.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Stand-in for the SmartFox client (the game's server is not part of this source, and its client
 * library is not served by a registry). It connects to no server: it answers each call and
 * request with the events the server would send, dispatched to the listeners of their type on
 * the caller's thread. connect gives "connection"; disconnect "connectionLost"; a login
 * "login", or "loginError" when already logged in; an extension request of a logged-in user
 * "extensionResponse" with its command and parameters (and the room's id as sourceRoom);
 * leaving the room "userExitRoom"; a logout "logout". Requests sent while not connected are
 * dropped. The server's own moves, such as putting the user in a room, are joinRoom.
 */
public class SmartFox {
	private final Map<String, List<IEventListener>> listeners = new HashMap<>();
	private boolean connected;
	private User mySelf;
	private Room lastJoinedRoom;
	private int lastUserId;
	private int lastRoomId;

	/**
	 * Ignored here, whereas SmartFox's client uses it to allow HTTP tunnelling when a socket
	 * connection fails.
	 */
	public void setUseBlueBox(boolean useBlueBox) {
	}

	public String getVersion() {
		// A fixed text, whereas the library gives its version number.
		return "stand-in";
	}

	public synchronized void addEventListener(String type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list == null) listeners.put(type, list = new ArrayList<>());
		list.add(listener);
	}

	public synchronized void removeAllEventListeners() {
		listeners.clear();
	}

	public void dispatchEvent(BaseEvent event) {
		List<IEventListener> list;
		synchronized (this) {
			list = new ArrayList<>(listeners.getOrDefault(event.getType(), new ArrayList<IEventListener>()));
		}
		for (IEventListener listener : list) listener.dispatch(event);
	}

	private void dispatch(String type, Object... arguments) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < arguments.length; i += 2) map.put((String) arguments[i], arguments[i + 1]);
		dispatchEvent(new BaseEvent(type, map));
	}

	public void connect(String host, int port) {
		// Host and port are ignored, and the connection always succeeds at once, whereas
		// SmartFox's client reports success or failure later.
		connected = true;
		dispatch("connection", "success", true);
	}

	public void disconnect() {
		if (!connected) return;
		connected = false;
		mySelf = null;
		lastJoinedRoom = null;
		dispatch("connectionLost", "reason", "manual");
	}

	public boolean isConnected() {
		return connected;
	}

	public User getMySelf() {
		return mySelf;
	}

	public Room getLastJoinedRoom() {
		return lastJoinedRoom;
	}

	/** The server puts the logged-in user in the room of this name */
	public void joinRoom(String name) {
		if (mySelf == null) return;
		lastJoinedRoom = new Room(++lastRoomId, name);
		dispatch("roomJoin", "room", lastJoinedRoom);
	}

	public void send(IRequest request) {
		if (!connected) return;
		if (request instanceof LoginRequest) {
			if (mySelf != null) {
				dispatch("loginError", "errorMessage", "Already logged in");
			} else {
				// No credential is checked, whereas SmartFox's server can answer with loginError.
				mySelf = new User(++lastUserId);
				dispatch("login", "user", mySelf);
			}
		} else if (mySelf == null) {
			return;
		} else if (request instanceof ExtensionRequest) {
			ExtensionRequest extension = (ExtensionRequest) request;
			// Echoes the request back, whereas a server extension sends whatever its handler
			// chooses.
			dispatch("extensionResponse", "cmd", extension.command, "params", extension.params,
					"sourceRoom", extension.room == null ? null : extension.room.getId());
		} else if (request instanceof LeaveRoomRequest) {
			Room room = lastJoinedRoom;
			if (room == null) return;
			lastJoinedRoom = null;
			dispatch("userExitRoom", "user", mySelf, "room", room);
		} else if (request instanceof LogoutRequest) {
			mySelf = null;
			lastJoinedRoom = null;
			dispatch("logout");
		}
	}
}
