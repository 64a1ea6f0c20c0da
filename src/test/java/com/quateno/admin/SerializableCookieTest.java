package com.quateno.admin;

import static org.junit.Assert.assertEquals;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SerializableCookieTest {
    @Test
    public void csrfCookieSurvivesSerialisation() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("csrftoken", "abc");
        cookie.setDomain("store.example");
        cookie.setPath("/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new SerializableCookie(cookie));
        Cookie back = ((SerializableCookie) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject()).getCookie();
        assertEquals("csrftoken", back.getName());
        assertEquals("abc", back.getValue());
        assertEquals("store.example", back.getDomain());
    }
}
