package com.fenravo.fenravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.StudentApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The accounts signed in on this device, the current one and the access token sent as Bearer.
 * They live in their own preferences file, so clearing the app preferences keeps them.
 */
public class AccountPreference {

    private static final String accountPref = "accountPref";
    private static final String accountsKey = "accounts";
    private static final String currentAccountKey = "currentAccount";
    private static final String accessTokenKey = "accessToken";

    /**
     * A holder for a token that belongs to no stored account yet (password reset).
     */
    public static User user;

    /**
     * The current account as last read by getUser.
     */
    public static User currentLoggedUser;

    private static SharedPreferences getPreferences() {
        return StudentApp.getInstance().getSharedPreferences(accountPref, Context.MODE_PRIVATE);
    }

    private static ArrayList<User> readAccounts() {
        ArrayList<User> accounts = new Gson().fromJson(getPreferences().getString(accountsKey, null),
                new TypeToken<ArrayList<User>>() {
                }.getType());
        return accounts == null ? new ArrayList<>() : accounts;
    }

    private static void writeAccounts(ArrayList<User> accounts) {
        getPreferences().edit().putString(accountsKey, new Gson().toJson(accounts)).apply();
    }

    private static int indexOf(ArrayList<User> accounts, String id) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getId() != null && accounts.get(i).getId().equals(id))
                return i;
        }
        return -1;
    }

    /**
     * The current account, or null when none is signed in.
     */
    public static User getUser() {
        String currentId = getPreferences().getString(currentAccountKey, null);
        ArrayList<User> accounts = readAccounts();
        int index = indexOf(accounts, currentId);
        currentLoggedUser = index == -1 ? null : accounts.get(index);
        return currentLoggedUser;
    }

    /**
     * Saves the user as the current account, adding it to the stored accounts or replacing the
     * stored copy, and takes its access token.
     */
    public static void registerData(User user) {
        ArrayList<User> accounts = readAccounts();
        int index = indexOf(accounts, user.getId());
        if (index == -1)
            accounts.add(user);
        else
            accounts.set(index, user);
        writeAccounts(accounts);
        getPreferences().edit()
                .putString(currentAccountKey, user.getId())
                .putString(accessTokenKey, user.getAccessToken())
                .apply();
        currentLoggedUser = user;
    }

    public static String getAccessToken() {
        return getPreferences().getString(accessTokenKey, "");
    }

    public static void setAccessToken(String accessToken) {
        getPreferences().edit().putString(accessTokenKey, accessToken).apply();
    }

    /**
     * Removes the current account from the stored accounts; no account is current afterwards.
     */
    public static void removeCurrentAccount() {
        String currentId = getPreferences().getString(currentAccountKey, null);
        ArrayList<User> accounts = readAccounts();
        int index = indexOf(accounts, currentId);
        if (index != -1) {
            accounts.remove(index);
            writeAccounts(accounts);
        }
        getPreferences().edit().remove(currentAccountKey).apply();
        currentLoggedUser = null;
    }

    /**
     * Forgets the cached current account.
     */
    public static void removeCurrentLoggedUser() {
        currentLoggedUser = null;
    }

    /**
     * Removes every stored account and the token.
     */
    public static void completeLogout() {
        getPreferences().edit().clear().apply();
        currentLoggedUser = null;
        user = null;
    }

    public static void deleteAccount(User user) {
        ArrayList<User> accounts = readAccounts();
        int index = indexOf(accounts, user.getId());
        if (index != -1) {
            accounts.remove(index);
            writeAccounts(accounts);
        }
    }

    /**
     * The stored accounts, the current one first and marked as currently logged.
     */
    public static ArrayList<User> getSavedAccounts() {
        String currentId = getPreferences().getString(currentAccountKey, null);
        ArrayList<User> accounts = readAccounts();
        for (User account : accounts)
            account.setCurrentlyLogged(false);
        int index = indexOf(accounts, currentId);
        if (index != -1) {
            User current = accounts.remove(index);
            current.setCurrentlyLogged(true);
            accounts.add(0, current);
        }
        return accounts;
    }

    public static String getStringKeyValue(String key) {
        return getPreferences().getString(key, "");
    }
}
