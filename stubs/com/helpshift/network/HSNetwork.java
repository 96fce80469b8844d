// Stand-in for the support SDK's network interface (the SDK is outside this source).
package com.helpshift.network;

import org.jdom.input.TextBuffer;

public interface HSNetwork {
	TextBuffer makeRequest(HSRequestData requestData);
}
