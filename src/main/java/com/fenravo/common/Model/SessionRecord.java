package com.fenravo.common.Model;

import java.io.Serializable;

/**
 * One recording of a Session. Serializable because Session is written with Java serialization.
 */
public class SessionRecord implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
