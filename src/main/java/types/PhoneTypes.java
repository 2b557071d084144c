/*
 * Singleton type table for phone numbers, holding twenty codes matched by index to the Phone TYPE_
 * constants, with TYPE_CUSTOM for everything else.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public final class PhoneTypes extends TypeTable {
    public static final PhoneTypes INSTANCE = new PhoneTypes();

    private PhoneTypes() {
        // Both arrays are read by the same index, so a new type has to be inserted at the same
        // position in each; for example, index 3 pairs faxWork with TYPE_FAX_WORK in both
        // directions.
        super(
                new String[] {
                        "home", "mobile", "work", "faxWork", "faxHome", "pager", "other", "callback", "car",
                        "companyMain", "isdn", "main", "otherFax", "radio", "telex", "ttyTdd", "workMobile",
                        "workPager", "assistant", "mms"
                },
                new int[] {
                        Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK,
                        Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_OTHER, Phone.TYPE_CALLBACK,
                        Phone.TYPE_CAR, Phone.TYPE_COMPANY_MAIN, Phone.TYPE_ISDN, Phone.TYPE_MAIN,
                        Phone.TYPE_OTHER_FAX, Phone.TYPE_RADIO, Phone.TYPE_TELEX, Phone.TYPE_TTY_TDD,
                        Phone.TYPE_WORK_MOBILE, Phone.TYPE_WORK_PAGER, Phone.TYPE_ASSISTANT, Phone.TYPE_MMS
                },
                Phone.TYPE_CUSTOM);
    }
}
