/*
 * Tests for screens that answer later. handle starts a screen and logs the intent. A following
 * result command plays back the activity's result, which becomes the reply to the waiting call. An
 * ok result with a contact URI answers the contact id as a string, and a canceled result answers
 * null.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** The system's contact screens and the contact picker, answered by the activity's results. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private final Host host = new Host();

    @Test
    public void openContactInsertAnswersTheSavedContactsId() throws Exception {
        // The insert intent carries data rows built from the contact: the given name as a name row
        // and the mobile phone with data2 2. The address with a blank street is dropped, and no
        // reply is logged yet.
        assertEquals(List.of("started android.intent.action.INSERT null {\"data\":["
                + "{\"mimetype\":\"vnd.android.cursor.item/name\",\"data2\":\"Ada\"},"
                + "{\"mimetype\":\"vnd.android.cursor.item/phone_v2\",\"data1\":\"555 0100\",\"data2\":2}]}"),
                host.handle("openContactInsert {\"contact\":{\"name\":{\"givenName\":\"Ada\"},"
                        + "\"phones\":[{\"value\":\"555 0100\",\"type\":{\"code\":\"mobile\",\"label\":\"\"}}],"
                        + "\"addresses\":[{\"street\":\"  \"}]}}"));
        // The reply is the last path segment of the returned URI, here 7, sent as a JSON string.
        assertEquals(List.of("openContactInsert -> \"7\""), host.handle("result ok content://com.android.contacts/contacts/7"));
        // A call with no contact still starts the screen, and cancelling it answers null instead
        // of an error.
        host.handle("openContactInsert {}");
        assertEquals(List.of("openContactInsert -> null"), host.handle("result canceled"));
    }

    @Test
    public void openContactEditStartsTheEditScreenOfTheContact() throws Exception {
        // A non-numeric id such as x answers an error instead of starting the edit screen.
        assertEquals("Invalid contactId", host.call("openContactEdit", Map.of("contactId", "x")).message);
        assertEquals(List.of("started android.intent.action.EDIT content://com.android.contacts/contacts/12 {}"),
                host.handle("openContactEdit {\"contactId\":\"12\"}"));
        // The edit screen's result answers the id taken from the result URI.
        assertEquals(List.of("openContactEdit -> \"12\""), host.handle("result ok content://com.android.contacts/contacts/12"));
    }

    @Test
    public void pickContactAnswersThePickedContactsProperties() throws Exception {
        // The contact is created first so that the picker result can name a real id.
        String id = (String) host.call("createContact", Map.of("contact", Map.of("name", Map.of("givenName", "Ada"),
                "phones", List.of(Map.of("value", "555 0100", "type", Map.of("code", "mobile")))))).value;
        assertEquals(List.of("started android.intent.action.PICK content://com.android.contacts/contacts {}"),
                host.handle("pickContact {\"properties\":[\"phones\"]}"));
        // The pick reply is captured before getContact runs and is then compared with that contact
        // read with the same properties, so both paths must produce the same map.
        List<String> answered = host.handle("result ok content://com.android.contacts/contacts/" + id);
        Object picked = host.call("getContact", Map.of("id", id, "properties", List.of("phones"))).value;
        assertEquals(List.of("pickContact -> " + Host.json(picked)), answered);
        host.handle("pickContact {}");
        assertEquals(List.of("pickContact -> null"), host.handle("result canceled"));
    }

    @Test
    public void withoutAnActivityEachScreenAnswersAnError() {
        // A plugin built only from the application, with no activity attached, must fail every
        // screen method with the same message. The one argument map covers what each method reads.
        ContactsPlugin detached = new ContactsPlugin(host.app);
        for (String method : List.of("openContactInsert", "openContactEdit", "pickRingtone", "pickContact")) {
            assertEquals(method, "No activity available", host.call(detached, method,
                    Map.of("contactId", "1", "type", "alarm")).message);
        }
    }
}
