// Stand-in for the support SDK's network interface (the SDK is outside this source).
package com.helpshift.network;

public interface HSNetwork {
	HSResponse makeRequest(HSRequestData requestData);
}
