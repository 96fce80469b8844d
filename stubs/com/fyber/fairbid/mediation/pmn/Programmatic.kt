// Stand-in for the FairBid SDK's programmatic network types (outside code); no network here bids programmatically.
package com.fyber.fairbid.mediation.pmn

interface ProgrammaticNetworkAdapter

class ProgrammaticNetworkInfo
