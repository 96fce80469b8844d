package sfs2x.client.entities;

/**
 * Stand-in for the SmartFox client library's room: its id and name.
 */
public class Room {
	private final int id;
	private final String name;

	public Room(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
