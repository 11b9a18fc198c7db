// Stand-in for Firebase Storage (a cloud service, not rebuilt here): hands out references and
// stores nothing.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference("/" + location);
    }
}
