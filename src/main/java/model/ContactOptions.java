/*
 * Holds three contact-level settings and converts them with toMap into an ordered map; a null
 * customRingtone is kept as a null value.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Contact-level settings: starred, custom ringtone URI, calls straight to voicemail. */
public final class ContactOptions {
    public boolean favorite;
    public String customRingtone;
    public boolean sendToVoicemail;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("favorite", favorite);
        map.put("customRingtone", customRingtone);
        map.put("sendToVoicemail", sendToVoicemail);
        return map;
    }
}
