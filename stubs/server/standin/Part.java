package standin;

/**
 * One part of the stand-in servers: the paths and stanzas of one of the program's jobs (accounts,
 * files, friends, groups, wall, ...). A part keeps its own data in its fields and reaches the
 * accounts and the other parts through the server it is given.
 */
public interface Part {
    /** Adds the part's routes to server.http and its stanza handlers to server.xmpp. */
    void register(StandInServer server);
}
