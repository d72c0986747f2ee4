/*
 * Points at a Cloud Storage bucket for images and reads a list of numbers from Firestore, handing
 * it to MainActivityColor once the read completes.
 */
package dorritra.callscreen.utils;

import android.util.Log;

import androidx.annotation.NonNull;

import dorritra.callscreen.activities.MainActivityColor;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUtils {
    public static final String BUCKET = "gs://YOUR_PROJECT_ID.appspot.com/";

    /**
     * Resolves to images/<name> under BUCKET; building the reference makes no network request
     * until it is used.
     */
    public static StorageReference getStorageRef(String name) {
        FirebaseStorage storage = FirebaseStorage.getInstance();

         return storage.getReferenceFromUrl(BUCKET).child("images/"+name);
    }

    /**
     * The Firestore get runs asynchronously, and nothing is ever added to data, so the returned
     * list is empty. The real values reach the activity through initSource inside the callback,
     * only when the read succeeds and the document exists.
     */
    public static List<String> readArrayNumberData(MainActivityColor mainActivityColor) {
       final List<String> data = new ArrayList<>();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        DocumentReference docRef = db.collection("colorphone").document("array_data");

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        // Reads the number field of the colorphone/array_data document as a list
                        // of strings; the cast is unchecked.
                        List<String> number = (List<String>) document.get("number");
                        Log.d(MainActivityColor.TAG, "DocumentSnapshot data: " + number.size());
                        mainActivityColor.initSource(number);
                    } else {
                        Log.d(MainActivityColor.TAG, "No such document");
                    }
                } else {
                    Log.d(MainActivityColor.TAG, "get failed with ", task.getException());
                }
            }
        });
        return data;
    }
}
