/*
 * Stand-in for PersistentCookieJar's SetCookieCache (not served by any registry): the cookies in
 * memory, one per name, domain and path; a newer cookie replaces an older one.
 */
package com.franmontiel.persistentcookiejar.cache;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    /**
     * Drops the expired cookies, here and in the persistor, and returns the others.
     */
    public List<Cookie> removeExpired(SharedPrefsCookiePersistor persistor) {
        List<Cookie> valid = new ArrayList<>();
        List<Cookie> expired = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            (cookie.expiresAt() < System.currentTimeMillis() ? expired : valid).add(cookie);
        }
        for (Cookie cookie : expired) {
            cookies.remove(key(cookie));
        }
        persistor.removeAll(expired);
        return valid;
    }
}
