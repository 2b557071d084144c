// Stands in for the sign-in library's ID token result.
package authuser;

import java.util.Map;

public final class FirebaseAuthResult {
    public String token;
    public long expirationTimestamp;
    public long authTimestamp;
    public long issuedAtTimestamp;
    public String signInProvider;
    public Map<String, Object> claims;
}
