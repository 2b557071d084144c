/*
 * Checks the ringtone operations through Host, where call() answers an operation name and argument
 * map with a result value, and handle() takes a text command and returns the lines it emits. The
 * listing cases show when a ringtone carries its title and media path beside its uri. Picking
 * works over two commands: the first starts the picker activity, and the answer only comes when a
 * later result line arrives.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/** The device's ringtones (operations 27-29) and the ringtone picker. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {
    private final Host host = new Host();
    /**
     * The third ringtone's URI, shared by the single-ringtone and picker cases.
     */
    private static final String WAKE = "content://media/internal/audio/media/3";

    @Test
    public void getRingtonesOfATypeWithMetadata() {
        assertEquals(List.of(Map.of("uri", "content://media/internal/audio/media/1", "title", "Bells",
                "mediaPath", "/system/media/audio/Bells.ogg")),
                host.call("getRingtones", Map.of("type", "ringtone", "withMetadata", true)).value);
    }

    @Test
    public void getRingtonesOfAllTypesEachUnderItsOwnUri() {
        // An unrecognised type lists all three ringtones, each as a bare uri map, because metadata
        // is not asked for.
        assertEquals(List.of(Map.of("uri", "content://media/internal/audio/media/1"),
                Map.of("uri", "content://media/internal/audio/media/2"), Map.of("uri", WAKE)),
                host.call("getRingtones", Map.of("type", "unknown")).value);
    }

    @Test
    public void getRingtoneGivesItsMetadataByDefault() {
        // getRingtone includes metadata unless withMetadata is false, the reverse of getRingtones,
        // which omits it unless asked.
        assertEquals(Map.of("uri", WAKE, "title", "Wake", "mediaPath", "/system/media/audio/Wake.ogg"),
                host.call("getRingtone", Map.of("ringtoneUri", WAKE)).value);
        assertEquals(Map.of("uri", WAKE), host.call("getRingtone", Map.of("ringtoneUri", WAKE, "withMetadata", false)).value);
    }

    @Test
    public void getDefaultRingtoneUriOfNotification() {
        // The default for a type is a settings URI, not one of the media URIs listed above.
        assertEquals("content://settings/system/notification_sound",
                host.call("getDefaultRingtoneUri", Map.of("type", "notification")).value);
    }

    @Test
    public void pickRingtoneAnswersThePickedUriOrNull() throws Exception {
        // The alarm type reaches the picker as extra TYPE 4, and no answer is given yet.
        assertEquals(List.of("started android.intent.action.RINGTONE_PICKER null {\"android.intent.extra.ringtone.TYPE\":4}"),
                host.handle("pickRingtone {\"type\":\"alarm\"}"));
        // The result line completes the pending pick, answered with the picked URI as a JSON
        // string.
        assertEquals(List.of("pickRingtone -> \"" + WAKE + "\""), host.handle("result ok ringtone=" + WAKE));
        host.handle("pickRingtone {\"type\":\"alarm\"}");
        // A cancelled picker answers null rather than an error.
        assertEquals(List.of("pickRingtone -> null"), host.handle("result canceled"));
    }
}
