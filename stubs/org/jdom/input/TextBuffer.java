// Stand-in for the support SDK's HTTP response under its shrunk name (the SDK is outside this
// source): the status code and the body text.
package org.jdom.input;

public final class TextBuffer {
	public final int status;
	public final String body;

	public TextBuffer(int status, String body) {
		this.status = status;
		this.body = body;
	}
}
