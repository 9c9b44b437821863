/*
 * Stand-in for the Firebase Realtime Database client, which the registry does not serve. It serves
 * a local JSON document: the file named by the system property "firebase.database.file", by
 * default stubs/database.json. Only the members the app calls are here.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * The document is a local file already: there is nothing to cache.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /**
     * A reference to the given slash-separated path of the document.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
