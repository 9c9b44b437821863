/*
 * At app start, turns on Firebase Realtime Database disk persistence before any other database
 * use, and stops keeping the bratera_db reference synced.
 */
package bratera.abdulbasith.viewpager;

import android.app.Application;

public class MyFirebaseApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        com.google.firebase.database.FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("bratera_db").keepSynced(false);
    }
}
