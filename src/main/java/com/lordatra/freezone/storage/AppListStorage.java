/*
 * Restores the cached app list. It reads an encrypted JSON string from SharedPrefsStore under
 * freeZoneAppItems, decrypts it with StringEncryptor and parses it with Gson into AppModel
 * objects.
 */
package com.lordatra.freezone.storage;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.crypto.StringEncryptor;
import com.lordatra.smi.util.SharedPrefsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AppListStorage {

    public AppListStorage() {}

    public AppListStorage(byte unused) {}

    public static List<AppModel> loadAppList() {
        List<AppModel> itemList = new ArrayList<>();
        Gson gson = new Gson();
        StringEncryptor encryptor = StringEncryptor.getInstance();
        // Without a stored value, or when Gson parsing throws, the method returns the empty list.
        String jsonString = SharedPrefsStore.getString("freeZoneAppItems", null);
        if (jsonString != null) {
            String jsonDecryptedString = "";
            // The anonymous TypeToken subclass keeps the List<AppModel> element type, which
            // erasure would otherwise lose, so Gson builds AppModel objects.
            Type type = new TypeToken<List<AppModel>>() {
            }.getType();
            // If decryption throws, the empty list is returned.
            try {
                jsonDecryptedString = encryptor.decrypt(jsonString);
                itemList = gson.fromJson(jsonDecryptedString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }
}
