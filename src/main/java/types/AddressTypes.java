/*
 * Singleton type table for postal addresses: home, work and other map by position to the
 * StructuredPostal constants, and any other code resolves to TYPE_CUSTOM with a label.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

public final class AddressTypes extends TypeTable {
    public static final AddressTypes INSTANCE = new AddressTypes();

    private AddressTypes() {
        super(
                new String[] {"home", "work", "other"},
                new int[] {StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER},
                StructuredPostal.TYPE_CUSTOM);
    }
}
