/*
 * Contract for recording that the user accepted the agreement, with the key name under which the
 * accepted terms version is kept.
 */
package com.alremex.common;

public interface ApplicationInterface {
    String ACCEPTED_VERSION_KEY = "acceptedTOSVersion";
    void saveEulaAcceptance();
}
