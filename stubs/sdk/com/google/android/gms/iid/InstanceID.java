/*
 * Stand-in for Google Play services InstanceID (a push service, not served by any registry).
 * Each install gets an id made once and kept in the app's preferences; a token is made from that
 * id, the sender id and the scope, so it is stable for this install and differs between installs.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "instance_id_stand_in";
    private static final String KEY_ID = "id";

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static synchronized InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // extras plays no part, and the token is computed locally, where Play services fetches it
        // from its servers.
        String source = id + "|" + authorizedEntity + "|" + scope;
        return id + ":" + UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
    }
}
