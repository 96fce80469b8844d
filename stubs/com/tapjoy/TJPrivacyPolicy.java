package com.tapjoy;

/**
 * The user's privacy settings as the game gives them (Tapjoy stand-in); null until given.
 */
public class TJPrivacyPolicy {
	public TJStatus belowConsentAge;
	public TJStatus userConsent;
	public String usPrivacy;

	public void setBelowConsentAge(TJStatus status) {
		belowConsentAge = status;
	}

	public void setUserConsent(TJStatus status) {
		userConsent = status;
	}

	public void setUSPrivacy(String privacy) {
		usPrivacy = privacy;
	}
}
