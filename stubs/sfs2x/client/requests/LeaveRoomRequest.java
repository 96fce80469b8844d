package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's request to leave the last joined room.
 */
public class LeaveRoomRequest implements IRequest {
}
