package org.fenlazo.war;

/**
 * Stored by name, so an unknown name loads as WAITING_RECIPIENT.
 */
public enum WarNegotiationStage {
    /** Ждём согласие получателя. */
    WAITING_RECIPIENT,
    /** Ждём подтверждение от объявляющего. */
    WAITING_DECLARER,
    /** Обе стороны подтвердили, условия закреплены. */
    LOCKED
}
