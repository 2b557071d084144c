/*
 * Gathers one contact's fields and flattens them through toMap into nested maps and lists, so a
 * caller that expects plain collections can take the whole contact at once. Each list of parts
 * becomes a list of each part's own map, in list order. Each single part becomes its map, or null
 * when that part is unset. Keys come out in a fixed order: the id and display name first, then the
 * name, then the nine lists, then photo, options, identifiers and metadata.
 */
package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import data.ContactPhoto;

/** A contact with the parts it was fetched with; lists are never null. */
public final class ContactData {
    public String id;
    public String displayName;
    public ContactName name;
    public List<ContactPhone> phones = new ArrayList<>();
    public List<ContactEmail> emails = new ArrayList<>();
    public List<ContactAddress> addresses = new ArrayList<>();
    public List<ContactOrganization> organizations = new ArrayList<>();
    public List<ContactWebsite> websites = new ArrayList<>();
    public List<ContactIm> ims = new ArrayList<>();
    public List<ContactEvent> events = new ArrayList<>();
    public List<ContactRelation> relations = new ArrayList<>();
    public List<ContactNote> notes = new ArrayList<>();
    public ContactPhoto photo;
    public ContactOptions options;
    public ContactIdentifiers identifiers;
    public ContactMetadata metadata;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("displayName", displayName);
        // A null name still gets its key, mapped to null rather than left out, so every key is
        // always present in the result.
        map.put("name", name != null ? name.toMap() : null);
        // An empty list gives an empty list of maps. A null element in any list would throw in its
        // toMap call, so the lists must hold only non-null parts.
        List<Object> phoneMaps = new ArrayList<>();
        for (ContactPhone phone : phones) phoneMaps.add(phone.toMap());
        map.put("phones", phoneMaps);
        List<Object> emailMaps = new ArrayList<>();
        for (ContactEmail email : emails) emailMaps.add(email.toMap());
        map.put("emails", emailMaps);
        List<Object> addressMaps = new ArrayList<>();
        for (ContactAddress address : addresses) addressMaps.add(address.toMap());
        map.put("addresses", addressMaps);
        List<Object> organizationMaps = new ArrayList<>();
        for (ContactOrganization organization : organizations) organizationMaps.add(organization.toMap());
        map.put("organizations", organizationMaps);
        List<Object> websiteMaps = new ArrayList<>();
        for (ContactWebsite website : websites) websiteMaps.add(website.toMap());
        map.put("websites", websiteMaps);
        List<Object> imMaps = new ArrayList<>();
        for (ContactIm im : ims) imMaps.add(im.toMap());
        map.put("ims", imMaps);
        List<Object> eventMaps = new ArrayList<>();
        for (ContactEvent event : events) eventMaps.add(event.toMap());
        map.put("events", eventMaps);
        List<Object> relationMaps = new ArrayList<>();
        for (ContactRelation relation : relations) relationMaps.add(relation.toMap());
        map.put("relations", relationMaps);
        List<Object> noteMaps = new ArrayList<>();
        for (ContactNote note : notes) noteMaps.add(note.toMap());
        map.put("notes", noteMaps);
        // The four optional parts follow the same rule as name: each one's own map when set,
        // otherwise null under its key.
        map.put("photo", photo != null ? photo.toMap() : null);
        map.put("options", options != null ? options.toMap() : null);
        map.put("identifiers", identifiers != null ? identifiers.toMap() : null);
        map.put("metadata", metadata != null ? metadata.toMap() : null);
        return map;
    }
}
