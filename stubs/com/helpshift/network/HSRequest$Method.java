// Stand-in for the support SDK's HTTP methods.
package com.helpshift.network;

public enum HSRequest$Method {
	GET, POST
}
