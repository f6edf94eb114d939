/*
 * Wraps one private SharedPreferences file holding per-id image strings, a string under Add, a set
 * of favourite ids and a logged-in flag. Every setter uses commit, so the write is done before it
 * returns.
 */
package com.it.reversevideomaker.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AppSession {
    private boolean loggedIn = false;
    private Context context;
    private SharedPreferences sharedPref;
    /**
     * Created once in the constructor and reused by setImg and setAdd; the other setters open
     * fresh editors.
     */
    private SharedPreferences.Editor editor;
    private static String SHARED = "com.it.gk";

    public AppSession(Context context) {
        this.context = context;
        sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
        editor = sharedPref.edit();

    }

    /**
     * Removes only the userDTO key; images, favourites and the login flag remain.
     */
    public void clearAppSession() {
        sharedPref = context.getSharedPreferences(
                SHARED, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.remove("userDTO");

        editor.commit();
    }

    /**
     * Returns null when nothing is stored under this id.
     */
    public String getImg(String UserId) {
        return sharedPref.getString(UserId, null);
    }

    public void setImg(String img, String UserId) {
        Log.e(getClass().getName(), "save==============================");
        editor.putString(UserId, img);
        editor.commit();
    }
    public String getAdd() {
        return sharedPref.getString("Add", null);
    }

    public void setAdd(String response) {
        Log.e(getClass().getName(), "save==============================");
        editor.putString("Add", response);
        editor.commit();
    }
    public void setFavIds(String id) {
        Set<String> favIds = sharedPref.getStringSet("FavIds",null);
        if (favIds!=null) {
            // The set from getStringSet is copied before adding, since that instance must not be
            // changed in place; an id already present leaves the set unchanged.
            favIds = new HashSet<>(favIds);
            favIds.add(id);
        } else {
            favIds = new HashSet<>();
            favIds.add(id);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("FavIds",favIds);
        editor.commit();
    }

    /**
     * Null if no favourite was ever saved; an empty set once all of them have been removed.
     */
    public Set<String> getFavIds() {
        return sharedPref.getStringSet("FavIds",null);
    }
    public void removeFavIds(String id) {
        // Defaults to an empty set, so removing when no favourites are saved stores an empty set.
        Set<String> delete = new HashSet<>(sharedPref.getStringSet("FavIds", new HashSet<String>()));
        delete.remove(id);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet("FavIds",delete);
        editor.commit();
    }
    public boolean isLoggedIn() {
        loggedIn = sharedPref.getBoolean("loggedIn", false);
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("loggedIn", loggedIn);
        editor.commit();
    }
}
