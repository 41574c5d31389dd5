// Stand-in for Cloud Storage for Firebase's StorageReference (com.google.firebase:firebase-storage); Java, so that Kotlin callers see its tasks' results as platform types, as with the real SDK.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageReference {
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, StorageMetadata> METADATA = new ConcurrentHashMap<>();

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public UploadTask putBytes(byte[] bytes) {
        return put(bytes, null);
    }

    public UploadTask putFile(Uri file, StorageMetadata metadata) {
        try {
            return put(Files.readAllBytes(new File(file.getPath()).toPath()), metadata.getContentType());
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    /** Without a given content type, it is guessed from the object's name, else taken as octet-stream. */
    private UploadTask put(byte[] bytes, String contentType) {
        if (contentType == null) contentType = URLConnection.guessContentTypeFromName(path);
        if (contentType == null) contentType = "application/octet-stream";
        StorageMetadata stored = new StorageMetadata(contentType, bytes.length);
        OBJECTS.put(path, bytes);
        METADATA.put(path, stored);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(stored)));
    }

    /** A data: URL holding the stored bytes, so the object loads with no server. */
    public Task<Uri> getDownloadUrl() {
        byte[] bytes = OBJECTS.get(path);
        if (bytes == null) return Tasks.forException(new FileNotFoundException("Object does not exist at location " + path));
        return Tasks.forResult(Uri.parse("data:" + METADATA.get(path).getContentType() + ";base64,"
                + Base64.encodeToString(bytes, Base64.NO_WRAP)));
    }
}
