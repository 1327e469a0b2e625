/*
 * Holds the login name and password read from the config file. It also sets ServerSync's
 * remember-login flag from the same file. The stored line is tab-separated as user, password and
 * flag. save and saveUserName write that line back through FileStore.
 */
package app.entity.view;

import android.util.Log;

import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.ServerSync;

public class UserCredentials {
    public String fileName = "config";
    public String userName;
    public String password;

    public UserCredentials(BaseActivity owner) {
        this.owner = owner;

        userName = "";
        password = "";

        String content = loadStored();
        if (!content.equals(""))
            try {
                // Content with no tab is treated as pipe-separated and converted first, so
                // "bob|pw|1" reads the same as its tab form.
                if (!content.contains("\t"))
                    content=content.replace("|","\t");
                // split drops trailing empty strings. "bob\t\t" gives ["bob"], so password stays
                // "" and remember-login is set false.
                String[] ar = content.split("\t");
                if (ar.length > 0)
                    userName = ar[0];

                if (ar.length > 1)
                    password = ar[1];

                if (ar.length > 2)
                    ServerSync.setRememberLogin(ar[2].equals("1"));
                else
                    ServerSync.setRememberLogin(false);
            } catch (Exception e) {
                Log.e("Exception", "user pass: " + e.toString());
            }
    }

    public void save(String userName, String password) {
        this.userName = userName;
        this.password = password;
        // The flag is written as "1" or "", never "0". Any value other than "1" reads back as
        // false.
        FileStore.writeConfig(userName + "\t" + password+"\t"+(ServerSync.getRememberLogin()?"1":""), owner.getApplicationContext());
    }

    public void saveUserName() {
        // Keeps the in-memory password but stores an empty password field.
        FileStore.writeConfig(userName + "\t\t"+(ServerSync.getRememberLogin()?"1":""), owner.getApplicationContext());
    }

    /**
     * True only when both name and password are non-empty.
     */
    public boolean hasCredentials() {
        return !getUserName().equals("") && !getPassword().equals("");
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public BaseActivity owner;

    public String loadStored() {
        return FileStore.readConfig(owner.getApplicationContext());
    }
}
