// Stand-in for the platform's legacy Apache HTTP client (org.apache.http.legacy, not in the Robolectric android-all jar): Volley names it only in its legacy-stack adapter, which never runs.
package org.apache.http;

public interface HttpEntity {
}
