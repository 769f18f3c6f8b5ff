// Stand-in for the Firebase Realtime Database client: a path into FirebaseDatabase's tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;

/**
 * Writes go straight into FirebaseDatabase's in-process tree, so setValue returns an
 * already-finished task, unlike Firebase, whose task finishes only once the server confirms the
 * write.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        checkKey(pathString);
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = pathString;
        return new DatabaseReference(database, childPath);
    }

    static void checkKey(String key) {
        if (key.matches(".*[.#$\\[\\]].*")) throw new RuntimeException("Invalid Firebase Database path: " + key);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    // Answered on the main thread after this call returns, with the data as it is then.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = path.length == 0 ? null : path[path.length - 1];
                listener.onDataChange(new DataSnapshot(key, database.read(path)));
            }
        });
    }
}
