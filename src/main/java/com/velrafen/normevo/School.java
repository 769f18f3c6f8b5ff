package com.velrafen.normevo;

import java.io.Serializable;

public class School implements Serializable {
    // Named like the children of "Schools/<code>" in the database.
    public String code, name, url;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
