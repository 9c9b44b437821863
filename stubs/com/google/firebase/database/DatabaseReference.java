/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path of the local
 * JSON document.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * The document is read whole at each listen: there is nothing to keep in sync.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Reads the document and, on the main thread once this call has returned, hands the listener
     * the snapshot of this path, or the error when the file can't be read or parsed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                try {
                    String file = System.getProperty("firebase.database.file", "stubs/database.json");
                    value = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    listener.onCancelled(DatabaseError.fromException(e));
                    return;
                }
                listener.onDataChange(new DataSnapshot(value).child(path));
            }
        });
        return listener;
    }
}
