package me.calrolix.mobile.sdk.model;

/**
 * Bank account type of a deposit payout; sent as the constant name in lower case.
 */
public enum AccountType {
    CHECKING,
    SAVING
}
