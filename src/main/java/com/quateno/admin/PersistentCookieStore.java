/*
 * Keeps HTTP cookies in an in-memory LinkedHashMap that mirrors a private SharedPreferences file.
 * The constructor rebuilds the map from the saved key list. After that, reads come only from
 * memory. Each add, expiry sweep or clear updates the map and the stored entries together under
 * the object's lock. Cookies cross into storage through SerializableCookie and Base64 in encode
 * and decode.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Cookie store kept in SharedPreferences, so the csrftoken outlives the process. Each cookie is
 * saved as a Base64 SerializableCookie under "cookie_" + its key; "names" lists the keys in order.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile", NAMES = "names", PREFIX = "cookie_";
    private final SharedPreferences prefs;
    /**
     * Insertion order matters because names() writes the keys in this order, and getCookies
     * returns the cookies in it.
     */
    private final LinkedHashMap<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing saved, the split yields one empty key. Its entry is absent, so decode
        // receives null and nothing is added.
        for (String key : prefs.getString(NAMES, "").split(",")) {
            // An entry that fails to decode is left out of the map. The next names() write then
            // drops its key from the saved list.
            Cookie cookie = decode(prefs.getString(PREFIX + key, null));
            if (cookie != null) {
                cookies.put(key, cookie);
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // The key is name plus domain. A cookie with the same name on another domain gets its own
        // entry, while the same name and domain replaces the old one.
        String key = cookie.getName() + cookie.getDomain();
        // Removing first means a replaced cookie moves to the end of the order, and an expired
        // replacement still deletes the old entry.
        cookies.remove(key);
        if (cookie.isExpired(new Date())) {
            // An already expired cookie acts as a delete. Its stored entry is removed and the
            // shortened key list is rewritten in one commit.
            prefs.edit().remove(PREFIX + key).putString(NAMES, names()).commit();
            return;
        }
        cookies.put(key, cookie);
        prefs.edit().putString(PREFIX + key, encode(cookie)).putString(NAMES, names()).commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // A copy is returned, so callers can iterate over it while other threads add or clear
        // cookies.
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        SharedPreferences.Editor editor = prefs.edit();
        // The loop runs over a copy of the keys because removing from the map while iterating its
        // own keySet would throw ConcurrentModificationException.
        for (String key : new ArrayList<>(cookies.keySet())) {
            if (cookies.get(key).isExpired(date)) {
                cookies.remove(key);
                editor.remove(PREFIX + key);
                removed = true;
            }
        }
        // Nothing is written when no cookie expired. The removals queued in the editor are
        // committed together with the new key list.
        if (removed) {
            editor.putString(NAMES, names()).commit();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : cookies.keySet()) {
            editor.remove(PREFIX + key);
        }
        editor.remove(NAMES).commit();
        cookies.clear();
    }

    private String names() {
        return TextUtils.join(",", cookies.keySet());
    }

    /**
     * Returns null when serialising fails. SharedPreferences treats putString with a null value as
     * a remove, so no entry is stored for that cookie.
     */
    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableCookie(cookie));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Utils.log("PersistentCookieStore", "" + e);
            return null;
        }
    }

    /**
     * Reverses encode: Base64 without line wraps, then Java deserialisation and a cast. Bad
     * Base64, a stream that won't read, or an object of another type is logged and gives null.
     */
    private static Cookie decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return ((SerializableCookie) new ObjectInputStream(new ByteArrayInputStream(
                    Base64.decode(text, Base64.NO_WRAP))).readObject()).getCookie();
        } catch (Exception e) {
            Utils.log("PersistentCookieStore", "" + e);
            return null;
        }
    }
}
