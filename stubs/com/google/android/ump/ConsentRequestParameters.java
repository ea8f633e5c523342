// Stand-in for the User Messaging Platform consent SDK (not served here): a place where no consent form is required.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    /** No consent form is required here, so the age tag changes nothing. */
    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
