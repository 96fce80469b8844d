package sfs2x.client.core;

/**
 * Stand-in for the SmartFox client library's listener of one event type.
 */
public interface IEventListener {
	void dispatch(BaseEvent event);
}
