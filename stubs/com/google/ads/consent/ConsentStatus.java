/* Stand-in for the consent SDK, which is not served here: no consent server exists, so the location counts as outside the EEA and no form can be loaded. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
