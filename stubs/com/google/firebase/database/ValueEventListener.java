/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the listener of a
 * path's value.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
