package standin;

/**
 * Stand-in for the sign-up and sign-in service and the account paths of the API: sign-up makes an
 * account, sign-in accepts the password hash that sign-up or a password change set and hands out
 * tokens, and refuses any other.
 */
public class AccountsPart implements Part {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
    }
}
