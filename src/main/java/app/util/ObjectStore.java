/*
 * Persists a list of objects with Java serialization, as an int count followed by that many
 * objects, and reads it back. saveList either overwrites the file with the given list or, in
 * append mode, first loads the existing contents and then rewrites them together with the new
 * items.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public abstract class ObjectStore {

    public static String TAG = "ObjectStore";

    public static ArrayList loadList(String directory, String filename) throws IOException, ClassNotFoundException {

        ArrayList list = new ArrayList();
        File file = new File(directory + "/" + filename);
        // A missing file yields an empty list rather than an error.
        if (file.exists()) {
            // Both streams are closed however the read ends.
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {

                int count = ois.readInt();
                list = new ArrayList<>();
                for (int i = 0; i < count; i++) {

                    Object s = ois.readObject();
                    list.add(s);
                    Log.d(TAG, "load object: " + s);
                }
            }
        }
        return list;
    }

    public static void saveList(String directory, String filename, ArrayList saveList, boolean appendList) throws IOException, ClassNotFoundException {

        ArrayList mSaveList;
        if (appendList) {
            // Append rewrites the whole file: 2 stored items plus 3 new ones write a count of 5
            // and then five objects. The loaded list is the one extended, not the caller's.
            mSaveList = loadList(directory, filename);
            mSaveList.addAll(saveList);
        } else {
            mSaveList = saveList;
        }

        FileOutputStream fos = new FileOutputStream(directory + "/" + filename);
        ObjectOutputStream oos = new ObjectOutputStream(fos);

        oos.writeInt(mSaveList.size());

        for (Object item : mSaveList) {
            oos.writeObject(item);
            Log.d(TAG, "save object: " + item);
        }

        oos.close();
    }
}
