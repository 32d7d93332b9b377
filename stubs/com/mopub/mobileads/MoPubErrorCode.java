/*
 * Stand-in for MoPub's ad error codes (not served). Written from the app's callers only.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    UNSPECIFIED
}
