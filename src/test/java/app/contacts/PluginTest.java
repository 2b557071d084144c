package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** The start class maps method names to their handlers and answers each call once. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    @Test
    public void getAccountsListsTheDevicesAccounts() {
        Host.Answer answer = new Host().call("getAccounts", Map.of());
        // Both device accounts, with the personal account first.
        assertEquals(List.of(Map.of("type", Host.PERSONAL.type, "name", Host.PERSONAL.name),
                Map.of("type", Host.WORK.type, "name", Host.WORK.name)), answer.value);
    }

    @Test
    public void getDefaultRingtoneUriOfAlarm() {
        assertEquals("content://settings/system/alarm_alert",
                new Host().call("getDefaultRingtoneUri", Map.of("type", "alarm")).value);
    }

    @Test
    public void anUnknownMethodAnswersAnError() {
        Host.Answer answer = new Host().call("noSuchMethod", Map.of());
        // An unknown method answers the code "not_implemented" with no value, not an exception.
        assertEquals("not_implemented", answer.code);
        assertNull(answer.value);
    }

    @Test
    public void aFailingCallAnswersTheHandlersError() throws Exception {
        // A missing required argument throws in the handler; kind 3 answers it on the main thread.
        Host host = new Host();
        // isBlocked is given no arguments, so its required one is missing.
        assertEquals(List.of("isBlocked -> error flutter_contacts_error: Failed to handle isBlocked: null"),
                host.handle("isBlocked {}"));
    }
}
