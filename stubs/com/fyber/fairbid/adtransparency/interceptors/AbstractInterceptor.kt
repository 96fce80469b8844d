// Stand-in for the FairBid SDK's ad metadata interceptor base (outside code): no adapter here intercepts its ads.
package com.fyber.fairbid.adtransparency.interceptors

abstract class AbstractInterceptor
