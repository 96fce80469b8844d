package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's request, which SmartFox.send hands to the server.
 */
public interface IRequest {
}
