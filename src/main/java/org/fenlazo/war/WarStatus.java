/*
 * Lifecycle stages of a war, moving from PENDING to ACTIVE to ENDED.
 */
package org.fenlazo.war;

public enum WarStatus {
    PENDING,
    ACTIVE,
    ENDED
}
