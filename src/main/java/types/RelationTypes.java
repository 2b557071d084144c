/*
 * Singleton type table for relations between contacts, with fourteen codes matched by index to the
 * Relation TYPE_ constants and TYPE_CUSTOM for the rest.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Relation;

public final class RelationTypes extends TypeTable {
    public static final RelationTypes INSTANCE = new RelationTypes();

    private RelationTypes() {
        // The two arrays must keep the same order; for example, toLabel(Relation.TYPE_SPOUSE,
        // anything) finds index 13 and returns the code spouse with an empty label.
        super(
                new String[] {
                        "assistant", "brother", "child", "domesticPartner", "father", "friend", "manager",
                        "mother", "parent", "partner", "referredBy", "relative", "sister", "spouse"
                },
                new int[] {
                        Relation.TYPE_ASSISTANT, Relation.TYPE_BROTHER, Relation.TYPE_CHILD,
                        Relation.TYPE_DOMESTIC_PARTNER, Relation.TYPE_FATHER, Relation.TYPE_FRIEND,
                        Relation.TYPE_MANAGER, Relation.TYPE_MOTHER, Relation.TYPE_PARENT,
                        Relation.TYPE_PARTNER, Relation.TYPE_REFERRED_BY, Relation.TYPE_RELATIVE,
                        Relation.TYPE_SISTER, Relation.TYPE_SPOUSE
                },
                Relation.TYPE_CUSTOM);
    }
}
