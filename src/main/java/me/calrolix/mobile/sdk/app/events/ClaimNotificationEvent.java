/*
 * Event holding one claim id, fixed at construction; it may be null.
 */
package me.calrolix.mobile.sdk.app.events;

public class ClaimNotificationEvent {

    public final Long claimId;

    public ClaimNotificationEvent(Long claimId) {
        this.claimId = claimId;
    }
}
