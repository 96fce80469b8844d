package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's logout from the zone.
 */
public class LogoutRequest implements IRequest {
}
