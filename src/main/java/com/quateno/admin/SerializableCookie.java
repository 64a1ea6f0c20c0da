/*
 * Wraps an HttpClient Cookie so that it can go through Java serialization, which the Cookie type
 * alone is not set up for. The wrapped cookie is transient, so writeObject writes its fields one
 * by one and readObject rebuilds them into a BasicClientCookie. getCookie then returns the rebuilt
 * copy if there is one, and the original otherwise. writeObject and readObject must keep the same
 * field order and stream types, or reading will misassign or fail.
 */
package com.quateno.admin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable{

    private static final long serialVersionUID = 6374381828722046732L;
    /**
     * After deserialization this final field stays null because no constructor runs, which is why
     * getCookie checks clientCookie first.
     */
    private final transient Cookie cookie;
    /**
     * Set only by readObject and holds the cookie rebuilt from the stream.
     */
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie){
        this.cookie = cookie;
    }

    public Cookie getCookie(){
        Cookie bestCookie = cookie;
        if(clientCookie != null){
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // the rebuilt copy when this one was itself deserialized
        Cookie cookie = getCookie();
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getExpiryDate());
        out.writeObject(cookie.getPath());
        // The version and secure flag are written as primitives and read back with readInt and
        // readBoolean; every other field goes through writeObject, so a null comment, domain,
        // expiry or path survives the round trip.
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.isSecure());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        String value = (String)in.readObject();
        // Name and value come first in the stream because BasicClientCookie takes them in its
        // constructor; the rest are applied through setters in write order.
        clientCookie = new BasicClientCookie(name, value);
        clientCookie.setComment((String)in.readObject());
        clientCookie.setDomain((String)in.readObject());
        clientCookie.setExpiryDate((Date)in.readObject());
        clientCookie.setPath((String) in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }
}
