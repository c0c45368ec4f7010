// Stand-in for Facebook Conceal's Entity: names the data being encrypted; Crypto binds the name to
// the cipher text as associated data.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {
    private final String mName;

    public Entity(String name) {
        mName = name;
    }

    byte[] getBytes() {
        return mName.getBytes(StandardCharsets.UTF_8);
    }
}
