package sfs2x.client.entities;

/**
 * Stand-in for the SmartFox client library's user: the id the server gave at login.
 */
public class User {
	private final int id;

	public User(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
