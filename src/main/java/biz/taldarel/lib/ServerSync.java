/*
 * Collects server commands in a static queue, sends them to the backend in one plain-text POST,
 * and caches the reply so the rest of the app can read it. Callers queue ApiRequest objects
 * through the create*, send* and alias helpers. An instance's startSync, or any of its aliases,
 * then drains the queue through doSync and buildRequestBody and posts the body with Volley.
 * processResponse parses the answer into the shared CacheStore and hands off to finishSync, which
 * shows an error or info dialog, runs the SyncCallback and dismisses the progress dialog. Login
 * details, tokens, the pending RecordForm registry, the queue and the locks are all static and
 * shared by every instance. Readers such as getRoleId and getProjectField return "" until a
 * response has filled the "userProject" table.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.entity.view.ApiRequest;
import biz.taldarel.caferestoran.R;
import app.entity.view.UiTask;
import app.entity.view.DataRows;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.FileStore;
import app.entity.view.RecordForm;
import app.entity.view.RequestParam;
import app.entity.view.StringResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ServerSync {
    // Backend address; tests point it at a stand-in with -Dsync.url=...
    public static String serverUrl = System.getProperty("sync.url", "https://sync-host.example/api/");
    /**
     * Queues a "dtn" command. The returned object is already in the queue, so parameters the
     * caller adds afterwards are still sent, as long as no sync has drained the queue in between.
     */
    public static ApiRequest createDtn(String name, String setId) {
        return createAndQueue("dtn", name, setId);
    }

    /**
     * Returns the "_scalar" table only when it exists and has at least one row, and null
     * otherwise, so callers must check for null before reading it.
     */
    public static DataRows scalarData() {
        DataRows rows = dataStore.getTable("_scalar");
        if (rows == null || rows.rowCount() == 0) {
            return null;
        }
        return rows;
    }

    /**
     * Compares the new token with getToken, which may first load "token.txt". An unchanged token
     * returns false and writes nothing. A different one is cached in the static field and
     * persisted, and the method returns true. The token must not be null, because equals is called
     * on it.
     */
    public static boolean saveToken(Context context, String token) {
        if (token.equals(getToken(context))) {
            return false;
        }
        ServerSync.token = token;
        FileStore.writeFile("token.txt", token, context);
        return true;
    }

    /**
     * Shortcut that queues a "gd" command with an empty name and the metric as its setIds.
     */
    public static ApiRequest createGdSimple(String metric) {
        return createGd("", metric);
    }

    /**
     * Reads the key from the first row of the "_scalar" table and falls back to "" when the table
     * is missing or has no rows.
     */
    public static String getScalarString(String key) {
        DataRows rows = scalarData();
        if (rows != null && rows.getRows() != null && rows.getRows().size() > 0) {
            return rows.getString(0, key);
        }
        return "";
    }

    /**
     * Queues a "uu" command that carries package, app version, SDK level, default locale country
     * and language, and device name. Every value is sent as "VarChar", so the SDK integer is
     * turned into a string first.
     */
    public static void sendAppInfo(Context context) {
        enqueue(new ApiRequest("uu", "", "")
                .addParam("app", AppUtils.getAppPackage(context), "VarChar")
                .addParam("appVer", AppUtils.getAppVersion(context), "VarChar")
                .addParam("androidSdk", "" + Build.VERSION.SDK_INT, "VarChar")
                .addParam("countryCode", Locale.getDefault().getCountry(), "VarChar")
                .addParam("languageCode", Locale.getDefault().getLanguage(), "VarChar")
                .addParam("model", AppUtils.getDeviceFullName(), "VarChar")
        );
    }

    public static ApiRequest createGd(String name, String setId) {
        return createAndQueue("gd", name, setId);
    }

    /**
     * Builds a per-role, per-user file name. For example, role id "7" and user id "42" give
     * "fcm-7-42.txt". When hasProject is false the result is "".
     */
    public static String fcmFileName() {
        if (hasProject()) {
            return "fcm-" + getRoleId() + "-" + getUserId() + ".txt";
        }
        return "";
    }

    /**
     * Copies "userAck" from the scalar row into the static field. An empty server value leaves the
     * earlier userAck in place.
     */
    public static void applyUserAck() {
        String userAck = getScalarString("userAck");
        if (!userAck.equals("")) {
            setUserAck(userAck);
        }
    }

    public static ApiRequest createGiSimple(String metric) {
        return createGi("", metric);
    }

    /**
     * Loads lazily. A null or empty cache triggers a file read on every call, using the file name
     * for the current role and user. Once a value is cached it is kept, even if the role changes,
     * until resetFcmToken empties it.
     */
    public static String getFcmToken(Context context) {
        if (fcmToken == null || fcmToken.equals("")) {
            fcmToken = FileStore.readFile(fcmFileName(), context);
        }
        return fcmToken;
    }

    /**
     * Queues a "gi" command. buildRequestBody turns autoRetry off whenever a "gi" command is in
     * the body.
     */
    public static ApiRequest createGi(String name, String setId) {
        return createAndQueue("gi", name, setId);
    }

    /**
     * Same lazy pattern as getFcmToken, but with the fixed file "token.txt". An empty cache is
     * re-read on each call until a non-empty value turns up.
     */
    public static String getToken(Context context) {
        if (token == null || token.equals("")) {
            token = FileStore.readFile("token.txt", context);
        }
        return token;
    }

    /**
     * Queues "setUserProjectDB" with the project id sent as an "Int" parameter named "pid".
     */
    public static void sendSetUserProject(String project) {
        enqueue(new ApiRequest("setUserProjectDB", "", "")
                .addParam("pid", project, "Int")
        );
    }

    public static ApiRequest createGn(String name, String setId) {
        return createAndQueue("gn", name, setId);
    }

    /**
     * Returns "caf-" plus the role id, for example "caf-7", or "" when there is no project.
     */
    public static String getCafKey() {
        if (hasProject()) {
            return "caf-" + getRoleId();
        }
        return "";
    }

    public static ApiRequest createGsSimple(String metric) {
        return createGs("", metric);
    }

    /**
     * Queues a "gs" command. Like "gi", "gu" and "gd", it turns off the first-sync automatic
     * resend.
     */
    public static ApiRequest createGs(String name, String setId) {
        return createAndQueue("gs", name, setId);
    }

    public static ApiRequest createGuSimple(String metric) {
        return createGu("", metric);
    }

    /**
     * Reads a column from the first row of the cached "userProject" table. Returns "" before any
     * response has filled that table.
     */
    public static String getProjectField(String key) {
        DataRows rows = dataStore.getTable("userProject");
        if (rows != null && rows.rowCount() > 0) {
            return rows.getString(0, key);
        }
        return "";
    }

    public static ApiRequest createGu(String name, String setId) {
        return createAndQueue("gu", name, setId);
    }

    public static String getStoredUserSid() {
        return getScalarString("userSid");
    }

    public static ApiRequest createGuaSimple(String metric) {
        return createGua("", metric);
    }

    public static String getUserId() {
        return getProjectField("uid");
    }

    /**
     * Synchronized on the class, so concurrent callers sleep one after another. While it sleeps,
     * it also blocks other static synchronized methods such as ensureLoggedIn. An interruption is
     * swallowed, and the sleep may end early.
     */
    public static synchronized void sleepMillis(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception ignored) {
        }
    }

    public static ApiRequest createGua(String name, String setId) {
        return createAndQueue("gua", name, setId);
    }

    public static Boolean getRememberLogin() {
        return rememberLogin;
    }

    public static void setRememberLogin(Boolean rememberLogin) {
        ServerSync.rememberLogin = rememberLogin;
    }

    /**
     * Waits 5 ms. trySync and startSync call it after taking their lock and before they touch the
     * queue.
     */
    public static void pauseBriefly() {
        sleepMillis(5);
    }

    /**
     * Rejects an item whose name is already registered and returns false. Otherwise it appends the
     * name to pendingKeys, if absent, and the item to pendingItems. Keeping the two lists the same
     * size lets findPendingItem use the index lookup instead of a scan.
     */
    public static boolean addPending(RecordForm item) {
        if (findPendingItem(item.getName()) != null) {
            return false;
        }
        try {
            if (!pendingKeys.contains(item.getName())) {
                pendingKeys.add(item.getName());
            }
            pendingItems.add(item);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static Boolean getHasError() {
        return hasError;
    }

    /**
     * Queues "changePass" with setIds "changePass". It sends the old password and both
     * new-password entries without comparing them here.
     */
    public static void changePassword(String oldPassword, String newPassword1, String newPassword2) {
        enqueue(new ApiRequest("changePass", "", "changePass")
                .addParam("opsw", oldPassword, "VarChar")
                .addParam("npsw1", newPassword1, "VarChar")
                .addParam("npsw2", newPassword2, "VarChar")
        );
    }

    /**
     * Runs only when no email is set and the main activity instance exists. The saved config is
     * tab-separated, or pipe-separated when it contains no tab. For example, "u|k|1" gives email
     * "u", role key "k" and rememberLogin true. With fewer than three fields, rememberLogin is set
     * to false.
     */
    public static void loadStoredCredentials() {
        String userEmail = getUserEmail();
        if ((userEmail == null || userEmail.equals("")) && dMainActivity.getInstance() != null) {
            String saved = FileStore.readConfig(dMainActivity.getInstance());
            if (!saved.equals("")) {
                try {
                    if (!saved.contains("\t"))
                        saved = saved.replace("|", "\t");
                    String[] parts = saved.split("\t");
                    if (parts.length > 0) {
                        setUserEmail(parts[0]);
                    }
                    if (parts.length > 1) {
                        setRoleKey(parts[1]);
                    }
                    if (parts.length > 2) {
                        setRememberLogin(parts[2].equals("1"));
                    } else {
                        setRememberLogin(Boolean.FALSE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", "user pass: " + e.toString());
                }
            }
        }
    }

    /**
     * The login request is queued first and filled afterwards, which works because the queue holds
     * the same object. "pid" is added only when includeProjectRole is set and projectId is
     * non-empty. "rid" is added whenever the cached "userProject" row has a role id.
     */
    public static void sendLogin(String email, String roleKey, Context context, boolean includeProjectRole) {
        ApiRequest request = createAndQueue("login", "", "")
                .addParam("eMail", email, "VarChar")
                .addParam("pass", roleKey, "VarChar")
                .addParam("ver", AppUtils.getAppVersion(context), "VarChar");
        if (includeProjectRole && !getProjectId().equals("")) {
            request.addParam("pid", getProjectId(), "Int");
        }
        String roleId = getRoleId();
        if (!roleId.equals("")) {
            request.addParam("rid", roleId, "Int");
        }
    }

    /**
     * Removes every queued request. Any failure from the list is swallowed, so callers never see
     * an exception from here.
     */
    public static void clearQueue() {
        try {
            requestQueue.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the queue first, so the next sync sends only the "pass" request.
     */
    public static void sendForgotPassword(String email) {
        clearQueue();
        enqueue(new ApiRequest("pass", "", "")
                .addParam("mail", email, "VarChar")
        );
    }

    /**
     * Clears both parallel lists together, which keeps them the same size for isQueueConsistent.
     */
    public static void clearPending() {
        pendingKeys.clear();
        pendingItems.clear();
    }

    /**
     * Returns true when another thread holds syncLock, when a login is already queued, or when an
     * exception occurs. Callers read true as "stop here". A false result means the queue was
     * emptied and a fresh login request now heads it, so callers append their own commands behind
     * it. Everything queued before the call is dropped.
     */
    public static boolean trySync(Context context) {
        if (!syncLock.tryLock()) {
            return true;
        }
        try {
            clearQueue();
            pauseBriefly();
            return ensureLoggedIn(context);
        } catch (Exception ignored) {
            return true;
        } finally {
            try {
                if (syncLock.isHeldByCurrentThread()) {
                    syncLock.unlock();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A queued "login" with an empty name and empty setIds counts as already logged in, and the
     * method returns true. Otherwise it loads the saved credentials, queues a login that includes
     * the project id, and returns false.
     */
    public static synchronized boolean ensureLoggedIn(Context context) {
        if (hasQueued("login", "", "")) {
            return true;
        }
        loadStoredCredentials();
        loginWithCredentials(getUserEmail(), getRoleKey(), context);
        return false;
    }

    /**
     * Removes the old "error" table and clears lastError, so processResponse only sees errors from
     * the new response. It also stores the callback that finishSync will run.
     */
    public void resetSyncState(SyncCallback callback) {
        dataStore.removeTable("error");
        pendingCallback = callback;
        lastError = "";
        hasError = Boolean.FALSE;
    }

    /**
     * Matches only the whole value. "*month" in March becomes "3" because Calendar.MONTH is
     * zero-based and one is added. "x*date" is returned unchanged. "*uid" stays literal when no
     * user id is cached. The value must not be null.
     */
    public static String replacePlaceholders(String value, Context context) {
        if (value.equals("*date")) {
            value = value.replace("*date", DateRanges.currentDate());
        } else if (value.equals("*mTime")) {
            value = value.replace("*mTime", DateRanges.currentTime());
        } else if (value.equals("*year")) {
            value = value.replace("*year", "" + Calendar.getInstance().get(Calendar.YEAR));
        } else if (value.equals("*month")) {
            value = value.replace("*month", "" + (Calendar.getInstance().get(Calendar.MONTH) + 1));
        } else if (value.equals("*day")) {
            value = value.replace("*day", "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        } else if (value.equals("*uid")) {
            String userId = getUserId();
            if (!userId.equals("")) {
                value = value.replace("*uid", userId);
            }
        } else if (value.equals("*model")) {
            value = value.replace("*model", AppUtils.getDeviceModel());
        } else if (value.equals("*appVer")) {
            value = value.replace("*appVer", AppUtils.getAppVersion(context));
        }
        return value;
    }

    /**
     * Queues "renameProject" with the project id as "Int" and the new name as "VarChar".
     */
    public static void sendRenameProject(String pid, String ack) {
        enqueue(new ApiRequest("renameProject", "", "")
                .addParam("pid", pid, "Int")
                .addParam("ack", ack, "VarChar")
        );
    }

    /**
     * Module, name and setIds must all match exactly. The loop reads the live list without its
     * lock. A ConcurrentModificationException from a concurrent add or clear is treated as
     * "already queued" and returns true, while any other exception returns false.
     */
    public static boolean hasQueued(String module, String name, String setIds) {
        try {
            for (ApiRequest request : getRequestQueue()) {
                if (request.getModule().equals(module) && request.getName().equals(name) && request.getSetIds().equals(setIds)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return e instanceof ConcurrentModificationException;
        }
    }

    /**
     * Only empties the in-memory cache. The next getFcmToken call reads the file again.
     */
    public static void resetFcmToken(Context context) {
        fcmToken = "";
    }

    /**
     * values is a comma list of rid values. Wrapping it in commas stops "1" from matching "11".
     * For example, values "2,5" with rows (rid 2, ack "A"), (rid 3, ack "B") and (rid 5, ack "C")
     * and delimiter "\n" give "A\nC". Rows with an empty ack are skipped, so no delimiter is added
     * for them.
     */
    public static String joinAcks(DataRows rows, String values, String delimiter) {
        if (values == null || values.equals("")) {
            return "";
        }
        String wrapped = "," + values + ",";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < rows.rowCount(); i++) {
            if (wrapped.contains("," + rows.getString(i, "rid") + ",")) {
                String ack = rows.getString(i, "ack");
                if (ack != null && !ack.equals("")) {
                    if (result.length() > 0) {
                        result.append(delimiter);
                    }
                    result.append(ack);
                }
            }
        }
        return result.toString();
    }

    /**
     * Joins the first column of the rows checked in a CheckBoxRowAdapter ("check" not null).
     */
    public static String joinChecked(DataRows rows, List<FieldDef> cols, String delimiter) {
        StringBuilder result = new StringBuilder();
        // Only rows where the "check" key holds a value are joined. cols must have at least one
        // entry, because its first field name picks the value.
        for (Bundle row : (List<Bundle>) rows.getRows()) {
            if (row.getString("check") != null) {
                if (result.length() > 0) {
                    result.append(delimiter);
                }
                // A checked row without that column adds "" but still gets a delimiter before it,
                // so two delimiters can appear back to back.
                result.append(row.getString(cols.get(0).getName(), ""));
            }
        }
        return result.toString();
    }

    /**
     * True when the name is in the local pending registry or the lookupProvider returns an item
     * for it.
     */
    public static boolean hasPendingItem(String name) {
        return findRequest(name) != null;
    }

    /**
     * A role id of "" (no cached "userProject" row) or "0" means no project.
     */
    public static Boolean hasProject() {
        String roleId = getRoleId();
        return !roleId.equals("") && !roleId.equals("0");
    }

    /**
     * values is a table name in the cache and enabledAcks the comma list of rid values. Results
     * are joined with newlines.
     */
    public static String getAcksJoined(String values, String enabledAcks) {
        return lookupValues(values, enabledAcks, "\n");
    }

    public static String lookupValue(String values, String enabledAcks) {
        return getAcksJoined(values, enabledAcks);
    }

    /**
     * Reads the named table and returns "" when it has no rows. Otherwise joinAcks picks the ack
     * of every row whose rid is listed in enabledAcks.
     */
    public static String lookupValues(String values, String enabledAcks, String delimiter) {
        DataRows rows = dataStore.getTable(values);
        if (rows.rowCount() == 0) {
            return "";
        }
        return joinAcks(rows, enabledAcks, delimiter);
    }

    /**
     * Caches the first non-empty country code from "userProject". A missing table or failed read
     * leaves it "", so a later call tries again.
     */
    public static String getCountryCode() {
        try {
            if (countryCode.equals("")) {
                countryCode = getDataStore().getTable("userProject").getString(0, "countryCode");
            }
        } catch (Exception ignored) {
        }
        return countryCode;
    }

    /**
     * Ignores a null exception and one with no message. The work runs on a new thread. It falls
     * back to the main activity instance when activity is null. When buildErrorReport queues a
     * report, a sync starts with the flag true, and doSync then skips the progress dialog.
     */
    public static void reportException(Activity activity, Exception exception, String source) {
        if (exception == null) {
            return;
        }
        if (exception.getMessage() == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity target = activity;
                    if (target == null) {
                        target = dMainActivity.getInstance();
                    }
                    if (target == null) {
                        return;
                    }
                    if (buildErrorReport(target, exception, source)) {
                        return;
                    }
                    new ServerSync().startSync(target, true, null);
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    /**
     * Returns 0 for no connection or an unrecognised transport, 1 for cellular, 2 for Wi-Fi and 3
     * for VPN. Wi-Fi is tested first, so a network with several transports reports 2.
     * sendHttpRequest's error handler picks its message from this code.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                android.net.Network network = manager.getActiveNetwork();
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return 2;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return 1;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return 3;
                    }
                }
            } else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return 2;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return 1;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_VPN) {
                        return 3;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Maps the keys "0" to "6" to the first seven entries of R.array.dayNames. The array must have
     * at least seven items.
     */
    public static Map getDayNames(Context context) {
        String[] names = context.getResources().getStringArray(R.array.dayNames);
        Map result = new HashMap();
        for (int i = 0; i < 7; i++) {
            result.put("" + i, names[i]);
        }
        return result;
    }

    /**
     * Sends "0" when isActive is true and "1" otherwise. setClsActLocal stores the same mapping,
     * and isClsActOff reports "0" as true.
     */
    public static void sendSetClsAct(Boolean isActive) {
        enqueue(new ApiRequest("setClsAct", "", "")
                .addParam("val", isActive ? "0" : "1", "Int")
                .addParam("pid", getProjectId(), "Int")
                .addParam("rid", getRoleId(), "Int")
        );
    }

    /**
     * Looks in the local pending registry first and then asks lookupProvider. Returns null when
     * neither has the name or no provider is set.
     */
    public static RecordForm findRequest(String name) {
        RecordForm request = findPendingItem(name);
        if (request != null) {
            return request;
        }
        if (lookupProvider != null) {
            return lookupProvider.findItem(name);
        }
        return null;
    }

    /**
     * When the parallel lists are the same size, a name's index in pendingKeys also indexes
     * pendingItems. If they drift apart, it falls back to a linear scan of the items that skips
     * null entries.
     */
    public static RecordForm findPendingItem(String name) {
        if (isQueueConsistent()) {
            int index = indexOfPending(name);
            if (index > -1) {
                return pendingItems.get(index);
            }
        } else {
            for (RecordForm request : pendingItems) {
                if (request != null && request.getName().equals(name)) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * Rewrites the column in place, turning a day number such as "3" into the fourth array name. A
     * value with no entry in the map becomes null, and per-row failures are skipped.
     */
    public static void translateDayNames(Context context, DataRows rows, String column) {
        if (!rows.getColumns().contains(column)) {
            return;
        }
        Map names = getDayNames(context);
        for (Bundle bundle : (List<Bundle>) rows.getRows()) {
            try {
                String day = bundle.getString(column, "");
                if (!day.equals("")) {
                    bundle.putString(column, (String) names.get(day));
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void sendDbUpdate(String dbName) {
        enqueue(new ApiRequest("dbUpdate", "", "")
                .addParam("pro", dbName, "VarChar")
        );
    }

    /**
     * The stored guid is read off the UI thread once, and only while the static guid is null. On
     * success, trySync either stops the flow or leaves a login at the head of the queue, so the
     * order sent is login, setGuid, inacheckfree. A non-empty "g" scalar in an error-free reply
     * replaces the guid in memory and in storage.
     */
    public static void runInAppCheck(Activity activity) {
        new UiTask(activity) {
            @Override
            public void runInBackground() {
                super.runInBackground();
                if (guid == null) {
                    guid = FileStore.readGuid(activity);
                }
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (trySync(activity)) {
                    return;
                }
                enqueue(new ApiRequest("setGuid", "", "")
                        .addParam("g", guid, "VarChar")
                );
                enqueue(new ApiRequest("inacheckfree"));
                new ServerSync().startSync(activity, true, new SyncCallback() {
                    @Override
                    public void onComplete() {
                        if (getHasError()) {
                            return;
                        }
                        String serverGuid = getScalarString("g");
                        if (!serverGuid.equals("")) {
                            guid = serverGuid;
                            FileStore.writeGuid(guid, activity);
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * Queues a command with only a module, leaving name and setIds empty.
     */
    public static ApiRequest createRequest(String module) {
        return createAndQueue(module, "", "");
    }

    /**
     * Creates and queues the request, then returns that same object, so addParam calls on the
     * result reach the queued request as long as buildRequestBody has not yet run.
     */
    public static ApiRequest createAndQueue(String module, String name, String setIds) {
        ApiRequest request = new ApiRequest(module, name, setIds);
        enqueue(request);
        return request;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    /**
     * The flag only keeps enqueue from re-entering itself; adds from different threads are
     * serialised on the queue.
     */
    public static void enqueue(ApiRequest request) {
        synchronized (requestQueue) {
            if (enqueueing) {
                return;
            }
            enqueueing = true;
            requestQueue.add(request);
            enqueueing = false;
        }
    }

    /**
     * Keys run from "1" to "12", matching the month number that "*month" produces. The array must
     * have at least twelve entries.
     */
    public static Map getMonthNames(Context context) {
        String[] names = context.getResources().getStringArray(R.array.monthNames);
        Map result = new HashMap();
        for (int i = 0; i < 12; i++) {
            result.put("" + (i + 1), names[i]);
        }
        return result;
    }

    public static void setUserEmail(String userEmail) {
        ServerSync.userEmail = userEmail;
    }

    public static ApiRequest createAts(String name, String setId) {
        return createAndQueue("ats", name, setId);
    }

    /**
     * Expects values shaped as "<part> <month number>". For example, "15 3" becomes "15 " followed
     * by the third month name. A value without a space throws, and the catch leaves that row
     * unchanged. An empty month part is skipped.
     */
    public static void translateMonthNames(Context context, DataRows rows, String column) {
        if (!rows.getColumns().contains(column)) {
            return;
        }
        Map names = getMonthNames(context);
        for (Bundle bundle : (List<Bundle>) rows.getRows()) {
            try {
                String value = bundle.getString(column, "");
                String datePart = value.split(" ")[0];
                String month = value.split(" ")[1];
                if (month.equals("")) {
                    continue;
                }
                bundle.putString(column, datePart + " " + (String) names.get(month));
            } catch (Exception ignored) {
            }
        }
    }

    public static ApiRequest createDeSimple(String metric) {
        return createDe("", metric);
    }

    public static String getRoleKey() {
        return roleKey;
    }

    public static void sendNewProject(String name, String pass, String tmpRoleKey, String tmpRoleId) {
        enqueue(new ApiRequest("newProject", "", "")
                .addParam("@pid", name, "Int")
                .addParam("@ack", pass, "VarChar")
        );
    }

    public static ApiRequest createDe(String name, String setId) {
        return createAndQueue("de", name, setId);
    }

    /**
     * Set through setProjectId, separately from the role id, which comes from the cached
     * "userProject" row.
     */
    public static String getProjectId() {
        return projectId;
    }

    public static void setRoleKey(String roleKey) {
        ServerSync.roleKey = roleKey;
    }

    public static ApiRequest createDrSimple(String metric) {
        return createDr("", metric);
    }

    /**
     * Returns true when clsact in the first "userProject" row is "0", and also when the table is
     * missing or the read fails.
     */
    public static boolean isClsActOff() {
        try {
            if (getDataStore().hasTable("userProject")) {
                return getDataStore().getTable("userProject").getString(0, "clsact").equals("0");
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public static void setProjectId(String value) {
        projectId = value;
    }

    public static ApiRequest createDr(String name, String setId) {
        return createAndQueue("dr", name, setId);
    }

    /**
     * Reads "ack" from the first "userProject" row. A missing table or failed read gives "".
     */
    public static String getProjectAck() {
        String result = "";
        try {
            if (getDataStore().hasTable("userProject")) {
                result = getDataStore().getTable("userProject").getString(0, "ack");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static ApiRequest createDsSimple(String metric) {
        return createDs("", metric);
    }

    public static String getOrderId() {
        return getProjectField("oid");
    }

    /**
     * Edits the cached row directly, so readers such as isClsActOff see the new state before any
     * server reply. Failures are swallowed.
     */
    public static void setClsActLocal(boolean isActive) {
        try {
            if (getDataStore().hasTable("userProject")) {
                ((Bundle) getDataStore().getTable("userProject").getRows()
                        .get(0))
                        .putString("clsact", isActive ? "0" : "1");
            }
        } catch (Exception ignored) {
        }
    }

    public static ApiRequest createDs(String name, String setId) {
        return createAndQueue("ds", name, setId);
    }

    /**
     * Returns "" when "userProject" is missing or the read throws. hasProject, getCafKey,
     * fcmFileName and sendLogin all rely on this "" result.
     */
    public static String getRoleId() {
        String result = "";
        try {
            if (getDataStore().hasTable("userProject")) {
                result = getDataStore().getTable("userProject").getString(0, "rid");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getPosition() {
        String result = "";
        try {
            if (getDataStore().hasTable("userProject")) {
                result = getDataStore().getTable("userProject").getString(0, "pos");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Writes into the first "_scalar" row. When no scalar row exists, it does nothing. showInfo
     * uses it to blank "infMsg" so a message is shown only once.
     */
    public static void putSessionString(String key, String value) {
        DataRows rows = scalarData();
        if (rows != null && rows.getRows() != null && rows.getRows().size() > 0) {
            rows.getRow(0).putString(key, value);
        }
    }

    public static ApiRequest createDte(String name, String setId) {
        return createAndQueue("dte", name, setId);
    }

    public static DataLookup getLookupProvider() {
        return lookupProvider;
    }

    /**
     * The provider is the fallback that findRequest asks when a name is not in the local pending
     * registry.
     */
    public static void setLookupProvider(DataLookup lookupProvider) {
        ServerSync.lookupProvider = lookupProvider;
    }

    /**
     * The report holds package, version, SDK, model, user id, source and message, then a blank
     * line, one line per stack frame and the setIds of each queued request. The queue is read
     * before trySync, because trySync clears it. Returns true when nothing was queued (busy, or
     * any failure) and false once "sendEx" sits behind a login.
     */
    public static boolean buildErrorReport(Context context, Exception exception, String source) {
        try {
            StackTraceElement[] elements = exception.getStackTrace();
            StringBuilder report = new StringBuilder();
            report.append(AppUtils.getAppPackage(context)).append("\n");
            report.append(AppUtils.getAppVersion(context)).append("\n");
            report.append(Build.VERSION.SDK_INT).append("\n");
            report.append(AppUtils.getDeviceModel()).append("\n");
            report.append(getUserId()).append("\n");
            report.append(source).append("\n");
            report.append(exception.getMessage()).append("\n\n");
            for (StackTraceElement element : elements) {
                report.append(element.getFileName()).append(" ");
                report.append(element.getClassName()).append(" ");
                report.append(element.getMethodName()).append(" ");
                report.append(element.getLineNumber()).append("\n");
            }
            try {
                for (ApiRequest request : getRequestQueue()) {
                    if (request.setIds != null && !request.setIds.equals("")) {
                        report.append(request.setIds).append("\n");
                    }
                }
            } catch (Exception ignored) {
            }
            if (trySync(context)) {
                return true;
            }
            enqueue(new ApiRequest("sendEx", "", "")
                    .addParam("ex", report.toString(), "VarChar")
            );
            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Created once from the first context passed in and then shared by every instance. That lets
     * the resend in doSync cancel "SR"-tagged requests that any instance started.
     */
    public static RequestQueue getVolleyQueue(Context context) {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(context);
        }
        return volleyQueue;
    }

    /**
     * Copies the current stored token into the role- and user-specific FCM file. Returns false
     * when they already match and true after writing.
     */
    public static boolean saveFcmToken(Context context) {
        String token = getToken(context);
        if (token.equals(getFcmToken(context))) {
            return false;
        }
        ServerSync.fcmToken = token;
        FileStore.writeFile(fcmFileName(), token, context);
        return true;
    }

    /**
     * A null activity keeps the one stored earlier, which is how showProgressDefault reuses the
     * activity that doSync set. After the dialog is shown, its window is resized to wrap its
     * content so it shrinks around the spinner and text.
     */
    public ServerSync showProgress(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        try {
            createProgressDialog();
        } catch (Exception ignored) {
            return this;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
                if (progressDialog.getWindow() != null) {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(progressDialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    progressDialog.getWindow().setAttributes(params);
                }
            } catch (Exception ignored) {
            }
        }
        return this;
    }

    /**
     * An error starting with "*NVE" shows nothing. "~~" must be tested before "~", because any
     * text containing "~~" also contains "~". When the dialog cannot be built, a toast with the
     * same text is tried.
     */
    public final void showError() {
        if (lastError.startsWith("*NVE")) {
            return;
        }
        if (lastError.contains("~~")) {
            lastError = activity.getString(StringResources.noConnection);
        } else if (lastError.contains("~")) {
            lastError = activity.getString(StringResources.serverError);
        } else if (activity != null && lastError.equals("Administrator user closed the actions")) {
            lastError = activity.getString(StringResources.actionsClosed);
        } else if (activity != null && lastError.startsWith("*RI:")) {
            // The error carries a string resource id after the prefix
            try {
                // Skips the four-character "*RI:" prefix. If parsing or lookup fails, the raw text
                // is shown.
                int resId = Integer.parseInt(lastError.substring(4));
                lastError = activity.getString(resId);
            } catch (Exception ignored) {
            }
        }
        try {
            showDialog(lastError);
        } catch (Exception ignored) {
            try {
                AppUtils.showToast(activity, lastError);
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * The message is blanked in the scalar row before it is shown, so a later finishSync without a
     * fresh "infMsg" shows nothing.
     */
    public final void showInfo() {
        String message = getScalarString("infMsg").trim();
        if (message.equals("")) {
            return;
        }
        putSessionString("infMsg", "");
        try {
            showDialog(message);
        } catch (Exception ignored) {
            try {
                AppUtils.showToast(activity, message);
            } catch (Exception ignored2) {
            }
        }
    }

    public final void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(StringResources.messageTitle)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The extra "open link" button depends on lastError, not on the message passed in. It
        // appears for the Wi-Fi error text when actionUrl is set, or for the actions-closed text
        // when actionUrlAlt is set.
        if (lastError.equals(activity.getString(StringResources.wifiError))
                && getActionUrl() != null
                && !getActionUrl().equals("")) {
            builder.setNegativeButton(StringResources.openLink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openUrl(activity, getActionUrl());
                    dialog.dismiss();
                }
            });
        } else if (lastError.equals(activity.getString(StringResources.actionsClosed))
                && getActionUrlAlt() != null
                && !getActionUrlAlt().equals("")) {
            builder.setNegativeButton(StringResources.openLink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openUrl(activity, getActionUrlAlt());
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Sends the body as a POST to the given URL and routes the reply to processResponse. A failure
     * instead sets hasError, picks a message from the network type and calls finishSync directly.
     */
    public final void sendHttpRequest(final String requestBody, String url) {
        Request<String> request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing pendingSource on any answer makes the five-second resend in
                        // doSync do nothing.
                        pendingSource = null;
                        processResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pendingSource = null;
                        hasError = Boolean.TRUE;
                        // Network code 0 gives the no-connection text and 2 the Wi-Fi text. Any
                        // other code, including VPN, gives the general connection error.
                        int networkType = getNetworkType(activity);
                        if (networkType == 0) {
                            lastError = activity.getString(StringResources.noConnection);
                        } else if (networkType == 2) {
                            lastError = activity.getString(StringResources.wifiError);
                        } else {
                            lastError = activity.getString(StringResources.connectionError);
                        }
                        finishSync();
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                return requestBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "text/plain; charset=UTF-8";
            }
        };
        // A maximum retry count of -1 leaves Volley no retry attempt, so a failed request is
        // reported once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        request.setShouldCache(false);
        // The "SR" tag is what doSync's delayed resend cancels before it sends again.
        request.setTag("SR");
        getVolleyQueue(activity).add(request);
    }

    /**
     * Drops the references after dismissing, so createProgressDialog builds a fresh dialog and
     * layout next time.
     */
    public void dismissDialog() {
        if (progressDialog == null) {
            return;
        }
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressLayout.removeAllViews();
            progressLayout = null;
            progressDialog = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * If another thread holds runLock, the call returns at once and nothing is sent or called
     * back. The lock covers only building and posting the body. The reply arrives later, after the
     * lock has been released. Any exception dismisses the dialog and shows a toast.
     */
    public ServerSync startSync(Activity activity, boolean showProgress, SyncCallback callback) {
        if (!runLock.tryLock()) {
            return this;
        }
        try {
            pauseBriefly();
            doSync(activity, showProgress, callback);
        } catch (Exception e) {
            dismissDialog();
            AppUtils.showToast(activity, (activity != null ? activity.getString(StringResources.syncFailed) : "") + " - " + e.getMessage());
        } finally {
            try {
                if (runLock.isHeldByCurrentThread()) {
                    runLock.unlock();
                }
            } catch (Exception ignored) {
            }
        }
        return this;
    }

    /**
     * The error dialog and the info message are mutually exclusive. The callback runs after the
     * dialog is shown but before the progress dialog is dismissed. An exception from the callback
     * becomes a toast instead of propagating.
     */
    public final void finishSync() {
        if (hasError) {
            showError();
        } else {
            showInfo();
        }
        if (pendingCallback != null) {
            try {
                pendingCallback.onComplete();
            } catch (Exception e) {
                AppUtils.showToast(activity, e.getMessage());
            }
        }
        dismissDialog();
        showingProgress = false;
    }

    /**
     * An empty queue returns before the progress dialog, resetSyncState or the request, so the
     * callback is not run. Because buildRequestBody also empties the queue, a repeated identical
     * body is dropped rather than requeued. A false showProgress is what makes the progress dialog
     * appear.
     */
    public void doSync(Activity activity, boolean showProgress, SyncCallback callback) {
        this.activity = activity;
        showingProgress = showProgress;
        String requestBody = buildRequestBody();
        if (requestBody == null || requestBody.trim().equals("")) {
            return;
        }
        // Skip an identical body sent within the last 800 ms
        if (lastSyncUrl != null && lastSyncUrl.equals(requestBody)) {
            return;
        }
        // The field holds the request body, not a URL. The delayed runnable clears it on the main
        // thread.
        lastSyncUrl = requestBody;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                lastSyncUrl = null;
            }
        }, 800);
        if (!showingProgress) {
            showProgressDefault();
        }
        resetSyncState(callback);
        sendHttpRequest(requestBody, serverUrl + "?m=1" + getLanguageParam());
        // firstSync belongs to the instance, so every new ServerSync arms this one-time resend on
        // its first doSync.
        if (firstSync) {
            firstSync = false;
            pendingSource = requestBody;
            // Resend the first body once after five seconds if no answer arrived and it held no read requests
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!autoRetry || pendingSource == null || pendingSource.trim().equals("")) {
                        return;
                    }
                    try {
                        // Cancels every "SR"-tagged request in the shared Volley queue, including
                        // ones other instances started, before posting the body again.
                        getVolleyQueue(activity).cancelAll("SR");
                    } catch (Exception ignored) {
                    }
                    sendHttpRequest(pendingSource, serverUrl + "?&m=1" + getLanguageParam());
                }
            }, 5000);
        }
    }

    public void processResponse(final String response) {
        new UiTask(activity) {
            @Override
            public void runInBackground() {
                // Requests queued while this request was in flight are discarded here, before the
                // reply is parsed.
                clearQueue();
                // Parsing runs in the background part of UiTask. A parse failure goes to
                // handleError, which dismisses the progress dialog but does not call finishSync.
                dataStore.parse(response);
            }

            @Override
            public void handleError(Exception e) {
                ServerSync.this.dismissDialog();
                super.handleError(e);
            }

            @Override
            public void onSuccess() {
                // Only the first cell of the "error" table becomes lastError. Since resetSyncState
                // blanked it, an error-free reply leaves it "" and hasError false.
                synchronized (CacheStore.class) {
                    DataRows error = dataStore.getTable("error");
                    if (error != null && error.rowCount() > 0) {
                        lastError = error.getCell(0, 0);
                    }
                    hasError = lastError.length() > 0;
                }
                finishSync();
            }
        }.execute();
    }

    /**
     * A non-null AppUtils.fallbackName takes priority. Otherwise the language comes from the
     * activity when it is a BaseActivity with a non-empty language. In every other case no "l"
     * parameter is added.
     */
    public final String getLanguageParam() {
        if (AppUtils.fallbackName != null) {
            return "&l=" + AppUtils.fallbackName;
        }
        if (activity == null) {
            return "";
        }
        if (activity instanceof BaseActivity) {
            String language = ((BaseActivity) activity).getLanguage();
            if (!language.equals("")) {
                return "&l=" + language;
            }
            return "";
        }
        return "";
    }

    // Requests are joined with \u001e, fields with \u001f; the parameter block follows after \u001c
    public final String buildRequestBody() {
        // Holding the list's monitor keeps enqueue from adding between reading the requests and
        // clearing them. An empty queue returns null, which doSync treats as nothing to send.
        synchronized (requestQueue) {
            if (requestQueue.size() == 0) {
                return null;
            }
            StringBuilder requestPart = new StringBuilder();
            StringBuilder paramsPart = new StringBuilder();
            for (int i = 0; i < requestQueue.size(); i++) {
                ApiRequest request = requestQueue.get(i);
                if (requestPart.length() > 0) {
                    requestPart.append("\u001e");
                }
                // The index i is the request's position in this body, and each parameter line
                // repeats it to show which request it belongs to. For example, [gi with setIds
                // "7", login with eMail "u"] becomes "0 US gi US US 7 RS 1 US login US US", where
                // US and RS stand for the separator characters.
                requestPart.append(i)
                        .append("\u001f")
                        .append(request.module)
                        .append("\u001f")
                        .append(request.name)
                        .append("\u001f")
                        .append(request.setIds);
                // Once any "gi", "gu", "gd" or "gs" command appears, autoRetry stays false for
                // this instance, so its first-sync resend is never sent.
                if (autoRetry) {
                    autoRetry = !request.module.equals("gi")
                            && !request.module.equals("gu")
                            && !request.module.equals("gd")
                            && !request.module.equals("gs");
                }
                for (RequestParam param : (List<RequestParam>) request.params) {
                    // Placeholders such as "*date" are resolved now, at send time, not when the
                    // parameter was added.
                    String value = replacePlaceholders(param.getValue(), activity);
                    // Only the first two characters of the type are sent. For example, "VarChar"
                    // becomes "Va" and "Int" becomes "In".
                    String valueType = param.getType().length() > 2
                            ? param.getType().substring(0, 2)
                            : param.getType();
                    if (paramsPart.length() > 0) {
                        paramsPart.append("\u001e");
                    }
                    paramsPart.append(i)
                            .append("\u001f")
                            .append(param.getName())
                            .append("\u001f")
                            .append(value)
                            .append("\u001f")
                            .append(valueType);
                }
            }
            // Emptying the queue under the same lock means each queued request goes into exactly
            // one body.
            clearQueue();
            if (paramsPart.length() > 0) {
                // The parameter block follows only when at least one request has parameters. A
                // body without parameters has no FS separator at all.
                return requestPart.toString() + "\u001c" + paramsPart.toString();
            }
            return requestPart.toString();
        }
    }

    /**
     * Does nothing while a dialog is already showing or when no activity is known. The dialog
     * cannot be cancelled, so only dismissDialog, normally through finishSync or an error path,
     * removes it.
     */
    public void createProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (activity == null) {
            return;
        }
        int padding = AppUtils.dpToPx(activity, 20);
        progressLayout = new LinearLayout(activity);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setPadding(padding, padding, padding, padding);
        progressLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        progressLayout.setLayoutParams(layoutParams);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, padding, 0);
        progressBar.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.gravity = Gravity.CENTER;
        TextView messageView = new TextView(activity);
        messageView.setText(StringResources.pleaseWait);
        messageView.setTextColor(Color.parseColor("#000000"));
        messageView.setTextSize(18);
        messageView.setLayoutParams(textLayoutParams);
        progressLayout.addView(progressBar);
        progressLayout.addView(messageView);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(progressLayout);
        progressDialog = builder.create();
    }

    /**
     * Set from the server's "userAck" scalar by applyUserAck.
     */
    public static void setUserAck(String userAck) {
        ServerSync.userAck = userAck;
    }

    /**
     * Queues "userDesc" with setIds "userAck".
     */
    public static void sendUserDescRequest() {
        enqueue(new ApiRequest("userDesc", "", "userAck"));
    }

    public static String getUserAck() {
        return userAck;
    }

    /**
     * The two pending lists are in step when their sizes match, which is the condition for the
     * index-based lookup in findPendingItem.
     */
    public static boolean isQueueConsistent() {
        return pendingKeys.size() == pendingItems.size();
    }

    /**
     * True when the stored token already matches the cached or stored FCM token, that is, when
     * saveFcmToken would write nothing.
     */
    public static boolean isTokenUnchanged(Context context) {
        return getToken(context).equals(getFcmToken(context));
    }

    /**
     * Always asks sendLogin to include the project id when one is set.
     */
    public static void loginWithCredentials(String email, String roleKey, Context context) {
        sendLogin(email, roleKey, context, true);
    }

    /**
     * Empties every cached table, so readers such as getRoleId return "" and hasProject returns
     * false afterwards.
     */
    public static void clearSession() {
        getDataStore().clear();
    }

    /**
     * The index is valid for pendingItems only while isQueueConsistent holds.
     */
    public static int indexOfPending(String name) {
        return pendingKeys.indexOf(name);
    }

    /**
     * Returns the live list, not a copy. Iterating it without locking the list can throw if
     * another thread adds or clears meanwhile.
     */
    public static List<ApiRequest> getRequestQueue() {
        return requestQueue;
    }

    /**
     * Queues a bare "tb" command. beginBatch calls this, and endBatch calls the matching "tc"
     * command.
     */
    public static void sendTbRequest() {
        enqueue(new ApiRequest("tb", "", ""));
    }

    public static CacheStore getDataStore() {
        return dataStore;
    }

    public static void sendCheckNewUpdate(Context context) {
        enqueue(new ApiRequest("checkNewUpdate", "", ""));
    }

    public static List<RecordForm> getPendingItems() {
        return pendingItems;
    }

    public static void sendGetUserSid() {
        enqueue(new ApiRequest("getUserSid", "", ""));
    }

    public static void sendTcRequest() {
        enqueue(new ApiRequest("tc", "", ""));
    }

    public static String getUserDesc() {
        return userDesc;
    }

    public static void setUserDesc(String userDesc) {
        ServerSync.userDesc = userDesc;
    }

    public static String getActionUrlAlt() {
        return actionUrlAlt;
    }

    public static String getActionUrl() {
        return actionUrl;
    }

    public static void setActionUrlAlt(String actionUrlAlt) {
        ServerSync.actionUrlAlt = actionUrlAlt;
    }

    public static void setActionUrl(String actionUrl) {
        ServerSync.actionUrl = actionUrl;
    }

    /**
     * Puts "*RI:" plus the resource id into setIds, the same prefix format that showError turns
     * into a string resource.
     */
    public static ApiRequest createDteWithResource(String name, int messageRes) {
        return createAndQueue("dte", name, "*RI:" + messageRes);
    }

    public static ApiRequest createDtnWithResource(String name, int messageRes) {
        return createAndQueue("dtn", name, "*RI:" + messageRes);
    }

    /**
     * Passes null so showProgress keeps the activity that doSync stored.
     */
    public void showProgressDefault() {
        showProgress(null);
    }

    /**
     * Passes false, which makes doSync show the progress dialog.
     */
    public ServerSync syncWithProgress(Activity activity, SyncCallback callback) {
        return startSync(activity, false, callback);
    }

    // Callers name the two sync entry points in many ways; all run startSync.
    public ServerSync sync(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    /**
     * With p true, doSync skips the progress dialog.
     */
    public ServerSync sync(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync startSync(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync run(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runSync(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runSync(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync execute(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync execute(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync start(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync syncWith(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runQueue(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runQueue(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync runWithCallback(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runRequests(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync runRequestsWithFlag(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync syncThen(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync syncThenOnce(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync syncThenCallback(Activity a, SyncCallback c) { return syncWithProgress(a, c); }
    public ServerSync syncThenFlagged(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync syncWithReload(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync runFullSync(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }
    public ServerSync load(Activity a, boolean p, SyncCallback c) { return startSync(a, p, c); }

    // The same static helpers under the names their callers use.
    public static RecordForm getUserProjectField(String name) { return findRequest(name); }
    public static RecordForm entity(String name) { return findRequest(name); }
    public static RecordForm getForm(String name) { return findRequest(name); }
    public static RecordForm findForm(String name) { return findRequest(name); }
    public static CacheStore cache() { return dataStore; }
    public static CacheStore getCache() { return dataStore; }
    public static CacheStore getDatabase() { return dataStore; }
    public static boolean hasTable(String name) { return dataStore.hasTable(name); }
    public static List<ApiRequest> getRequests() { return requestQueue; }
    public static ApiRequest command(String name) { return createDeSimple(name); }
    public static ApiRequest execute(String module) { return createRequest(module); }
    public static ApiRequest queueProcedure(String module) { return createRequest(module); }
    public static ApiRequest getQuery(String setId) { return createDrSimple(setId); }
    public static ApiRequest deleteRows(String table) { return createGdSimple(table); }
    public static ApiRequest selectValue(String query, String variable) { return createAts(query, variable); }
    public static ApiRequest setVariable(String value, String variable) { return createAts(value, variable); }
    public static String getVariable(String variable) { return getScalarString(variable); }
    public static ApiRequest failIfFound(String name, int messageRes) { return createDtnWithResource(name, messageRes); }
    public static ApiRequest createDtnIndexed(String name, int messageRes) { return createDtnWithResource(name, messageRes); }
    public static ApiRequest failIfNotFound(String name, int messageRes) { return createDteWithResource(name, messageRes); }
    public static ApiRequest failIfNotFoundText(String name, String message) { return createDte(name, message); }
    public static void beginBatch() { sendTbRequest(); }
    public static void endBatch() { sendTcRequest(); }
    public static void endTbRequest() { sendTcRequest(); }
    public static void sendTermCheck() { sendTcRequest(); }
    public static void send(ApiRequest request) { enqueue(request); }
    /**
     * Calls trySync, so it also empties the queue and may queue a login request.
     */
    public static boolean isBusy(Context context) { return trySync(context); }
    public static Boolean hasError() { return getHasError(); }
    public static Boolean isAdmin() { return getRememberLogin(); }
    public static String getUid() { return getUserId(); }
    public static String getCurrentUserId() { return getPosition(); }
    public static String getUserName() { return getUserEmail(); }
    public static String getSenderId(Context context) { return getToken(context); }
    public static void setDataLookup(DataLookup lookup) { setLookupProvider(lookup); }
    public static void logError(Activity activity, Exception e, String source) { reportException(activity, e, source); }
    public static void reset() { clearPending(); }

    /**
     * findItem is the fallback used by findRequest for names that are not in the local pending
     * registry.
     */
    public interface DataLookup {
        RecordForm findItem(String name);

        DataRows findScalar(String name);
    }

    /**
     * Run once by finishSync after a reply or a network error. It is not run when doSync finds
     * nothing to send.
     */
    public interface SyncCallback {
        void onComplete();
    }

    /**
     * Set by loadStoredCredentials or setUserEmail. An empty value makes loadStoredCredentials
     * read the saved config again.
     */
    public static String userEmail = "";
    public static String roleKey = "";
    public static String projectId = "";
    public static Boolean rememberLogin = Boolean.FALSE;
    /**
     * Static and shared, so a sync started on one instance overwrites the result another instance
     * reads.
     */
    public static Boolean hasError = Boolean.FALSE;
    public static Boolean reloadFlag = null;
    public static String userAck = "";
    public static String userDesc = "";
    public static String actionUrl = "";
    public static String actionUrlAlt = "";
    public static String token = "";
    /**
     * Null or empty means not yet loaded. getFcmToken then reads the file.
     */
    public static String fcmToken = null;
    public static String countryCode = "";
    /**
     * Stays null until runInAppCheck reads it from storage, and is replaced by any non-empty "g"
     * the server returns.
     */
    public static String guid = null;

    public static DataLookup lookupProvider = null;
    /**
     * Per instance, set by resetSyncState and called from finishSync.
     */
    public SyncCallback pendingCallback;
    /**
     * Static and shared across instances. It holds either raw server text or a message already
     * resolved by the error handlers.
     */
    public static String lastError = "";
    public static final CacheStore dataStore = new CacheStore();

    /**
     * Guarded by its own monitor in enqueue and buildRequestBody. Other readers iterate it without
     * that lock.
     */
    public static final List<ApiRequest> requestQueue = new ArrayList<>();
    /**
     * Parallel to pendingItems: the same position holds the name of the item at that position.
     */
    public static final List<String> pendingKeys = new ArrayList<>();
    public static final List<RecordForm> pendingItems = new ArrayList<>();
    /**
     * Taken with tryLock by trySync, so a second caller returns at once instead of waiting.
     */
    public static final ReentrantLock syncLock = new ReentrantLock();
    /**
     * Taken with tryLock by startSync. Because it is reentrant, a nested call on the same thread
     * still gets through.
     */
    public static final ReentrantLock runLock = new ReentrantLock();
    /**
     * Holds the last body sent, not a URL, for about 800 ms so an identical body is skipped in
     * that window.
     */
    public static String lastSyncUrl = null;
    public static boolean enqueueing = false;
    public static RequestQueue volleyQueue = null;

    public boolean firstSync = true;
    /**
     * The first body of this instance, kept until any answer or error clears it. While it is set,
     * the delayed resend in doSync may post it again.
     */
    public String pendingSource = null;
    /**
     * Starts true and is set to false by buildRequestBody once a "gi", "gu", "gd" or "gs" command
     * is sent.
     */
    public boolean autoRetry = true;
    public Activity activity;
    public AlertDialog progressDialog = null;
    public LinearLayout progressLayout = null;
    /**
     * Static and mirrors the last showProgress flag given to doSync. finishSync resets it to
     * false.
     */
    public static boolean showingProgress = false;
}
