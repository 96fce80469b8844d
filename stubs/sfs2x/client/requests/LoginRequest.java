package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stand-in for the SmartFox client library's login to a zone.
 */
public class LoginRequest implements IRequest {
	public final String userName;
	public final String password;
	public final String zoneName;
	public final ISFSObject params;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		this.userName = userName;
		this.password = password;
		this.zoneName = zoneName;
		this.params = params;
	}
}
