package suppliers;

import android.content.ContentResolver;

import account.AccountKey;

import helpers.ContactsLegacyHelper;

/** Kind 1 hands on the account it was given; kind 2 looks up the resolver's default account. */
public final class AccountSupplier {
    public final Object source;
    public final int kind;

    public AccountSupplier(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    public AccountKey get() {
        // Any kind other than 1 takes the lookup path, so source must then be a ContentResolver or
        // the cast throws.
        return kind == 1 ? (AccountKey) source : ContactsLegacyHelper.getDefaultAccount((ContentResolver) source);
    }
}
