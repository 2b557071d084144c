/*
 * Robolectric tests that drive the plugin through the example Host. call sends one method with
 * arguments and reads its answer. handle takes a text command and returns the lines it logged,
 * such as intents that were started and the replies that were sent.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** Accounts, blocked numbers and the system settings screens (operations 0-8 and 25). */
@RunWith(RobolectricTestRunner.class)
public class AccountsAndBlockingTest {
    private final Host host = new Host();

    @Test
    public void getDefaultAccount() {
        // The default account answers as a map of type and name, matching the Host's personal
        // account.
        assertEquals(Map.of("type", Host.PERSONAL.type, "name", Host.PERSONAL.name),
                host.call("getDefaultAccount", Map.of()).value);
    }

    @Test
    public void settingsScreensAreStartedAndAnswerNull() throws Exception {
        // Each settings screen is started as an activity, and the call then answers null at once
        // instead of waiting for a result; only the app details screen carries a package: URI.
        assertEquals(List.of("started android.settings.APPLICATION_DETAILS_SETTINGS package:"
                + host.app.getPackageName() + " {}", "openAppSettings -> null"), host.handle("openAppSettings {}"));
        assertEquals(List.of("started android.settings.MANAGE_DEFAULT_APPS_SETTINGS null {}",
                "openDefaultAppsSettings -> null"), host.handle("openDefaultAppsSettings {}"));
        assertEquals(List.of("started android.provider.action.SET_DEFAULT_ACCOUNT null {}",
                "openDefaultAccountSettings -> null"), host.handle("openDefaultAccountSettings {}"));
    }

    @Test
    public void blockedNumbersAreStoredWithTheirE164Form() {
        // Both numbers are blocked in one call, and the listing keeps them in that order.
        host.call("blockNumbers", Map.of("numbers", List.of("650 253 0000", "+44 20 7946 0000")));
        // Each entry keeps the text it was blocked with and adds its E.164 form; the first number
        // has no country code and is given +1, giving +16502530000.
        assertEquals(List.of(Map.of("originalNumber", "650 253 0000", "e164Number", "+16502530000"),
                Map.of("originalNumber", "+44 20 7946 0000", "e164Number", "+442079460000")),
                host.call("getBlockedNumbers", Map.of()).value);
        // A lookup by the original text matches, while a number that was never blocked answers
        // false.
        assertEquals(true, host.call("isBlocked", Map.of("number", "650 253 0000")).value);
        assertEquals(false, host.call("isBlocked", Map.of("number", "555")).value);
        assertEquals(true, host.call("canBlockNumbers", Map.of()).value);
        // After unblocking, the same number answers false again.
        host.call("unblockNumbers", Map.of("numbers", List.of("650 253 0000")));
        assertEquals(false, host.call("isBlocked", Map.of("number", "650 253 0000")).value);
    }
}
