/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): why a listen failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.toString());
    }

    public String getMessage() {
        return message;
    }
}
