/*
 * Singleton type table for websites. homepage and home are separate codes mapping to TYPE_HOMEPAGE
 * and TYPE_HOME, and unknown codes become TYPE_CUSTOM with their label.
 */
package types;

import android.provider.ContactsContract.CommonDataKinds.Website;

public final class WebsiteTypes extends TypeTable {
    public static final WebsiteTypes INSTANCE = new WebsiteTypes();

    private WebsiteTypes() {
        super(
                new String[] {"homepage", "blog", "profile", "home", "work", "ftp", "other"},
                new int[] {
                        Website.TYPE_HOMEPAGE, Website.TYPE_BLOG, Website.TYPE_PROFILE, Website.TYPE_HOME,
                        Website.TYPE_WORK, Website.TYPE_FTP, Website.TYPE_OTHER
                },
                Website.TYPE_CUSTOM);
    }
}
