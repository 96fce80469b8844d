// Stand-in for the offer-wall SDK's privacy consents (outside code).
package com.fyber.fairbid.sdk.privacy

sealed class OfferWallPrivacyConsent(val clearConsentOnInit: Boolean) {
    class GDPR @JvmOverloads constructor(val consentGiven: Boolean, clearConsentOnInit: Boolean = false) : OfferWallPrivacyConsent(clearConsentOnInit)
    class CCPA @JvmOverloads constructor(val privacyString: String?, clearConsentOnInit: Boolean = false) : OfferWallPrivacyConsent(clearConsentOnInit)
}

enum class OfferWallPrivacyStandard { GDPR, CCPA }
