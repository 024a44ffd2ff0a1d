package com.xiaomi.channel.caches;

/**
 * Holds aggregated information about a contact.
 */
public final class AggregatedContactInfo {
    /**
     * Only contactAccount is set by the constructor. The other three fields stay null until
     * assigned, so readers must handle null.
     */
    public String contactAccount;
    public String contactDisplayName;
    public String contactEmail;
    public String contactPhone;

    /**
     * Constructs a new contact info aggregator
     * 
     * @param contactAccountId The account ID of the contact
     */
    public AggregatedContactInfo(String contactAccountId) {
        // The argument is stored as given, with no check, so a null account ID is accepted.
        contactAccount = contactAccountId;
    }
}
