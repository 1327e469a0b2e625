/*
 * The activity drives sign-in. On creation it builds a coordinator root and loads or creates
 * stored UserCredentials on a background task. It then either logs in automatically with the saved
 * credentials or shows a RegistrationView, optionally next to a Google-account tab. Every login or
 * registration stores its values in ServerSync, queues requests and runs a sync whose callback
 * either shows the login form again or switches to the logged-in view. The options menu items
 * follow the static loggedIn flag and gmailEnabled. Results with request code 1 (language list)
 * and 3 (account chooser) re-enter this flow.
 */
package biz.taldarel.lib;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import app.entity.view.ApiRequest;
import app.entity.view.ColorPalette;
import app.entity.view.DataRows;
import app.entity.view.StringResources;
import app.entity.view.UiTask;
import app.entity.view.UserCredentials;

import java.util.Arrays;
import java.util.Locale;

public class dMainActivity extends BaseActivity {

    /**
     * Static, so the setting is shared by every instance; onCreateOptionsMenu and
     * onOptionsItemSelected read it to show and handle the language item.
     */
    public static Boolean multiLangEnabled = false;
    /**
     * Set true by showLoggedInView and false after a language change; being static it survives
     * recreateActivity, so checkLoginState then only resets the root view.
     */
    public static Boolean loggedIn = false;
    public static Boolean aboutEnabled = true;
    public CoordinatorLayout root;
    /**
     * Stays null until showLoginForm runs; the sync error path tests for null so the form is built
     * only once.
     */
    public RegistrationView loginForm = null;
    /**
     * Assigned in onCreateOptionsMenu and null before the menu exists, which is why
     * showLoggedInView and resetRootView null-check them; aboutItem stays null when aboutEnabled
     * is false.
     */
    public MenuItem languageItem, resetItem, accountItem, aboutItem;
    /**
     * Created by initSession's background step; checkLoginState, showLoginForm and
     * showLoggedInView dereference it, so they must run after that step.
     */
    public UserCredentials session = null;
    /**
     * Parallel arrays filled lazily by initLanguages; the "pos" returned by the language list
     * indexes languageCodes.
     */
    public static String[] languageCodes = null, languageNames = null;
    /**
     * Points at the most recently created activity, set in onCreate.
     */
    public static dMainActivity instance = null;
    public static BaseActivity parentActivity = null;
    public Boolean gmailEnabled = false;
    /**
     * Prefill the login form through setSubject and setBody in showLoginForm.
     */
    public String initialEmail = "", initialPassword = "";

    public static boolean inProgress = false;

    public static dMainActivity getInstance() {
        return instance;
    }

    public static Boolean getAboutEnabled() {
        return aboutEnabled;
    }

    public static Boolean getMultiLangEnabled() {
        return multiLangEnabled;
    }

    public static BaseActivity getRefreshActivity() {
        return parentActivity;
    }

    public static boolean isInProgress() {
        return inProgress;
    }

    public static void setMultiLangEnabled(Boolean multiLangEnabled) {
        dMainActivity.multiLangEnabled = multiLangEnabled;
    }

    public static void setInProgress(boolean inProgress) {
        dMainActivity.inProgress = inProgress;
    }

    public static boolean isRefresh() {
        return isInProgress();
    }

    public static void setRefresh(boolean refresh) {
        setInProgress(refresh);
    }

    public static void setParentActivity(BaseActivity parentActivity) {
        dMainActivity.parentActivity = parentActivity;
    }

    // getSession
    public static UserCredentials getSession(dMainActivity instance) {
        // Static accessor taking the instance explicitly so anonymous callbacks can reach the
        // field through dMainActivity.this.
        return instance.session;
    }

    // setSession
    public static UserCredentials setSession(dMainActivity instance, UserCredentials value) {
        instance.session = value;
        // Returns the value it stored so a caller can use it in the same expression.
        return value;
    }

    // checkLoginState
    public static void checkLoginStateOf(dMainActivity instance) {
        instance.checkLoginState();
    }

    // getLoginForm
    public static RegistrationView getLoginForm(dMainActivity instance) {
        return instance.loginForm;
    }

    /**
     * Opens the system account chooser limited to "com.google" accounts; the picked name comes
     * back in onActivityResult under request code 3 and goes to registerAccount. If no activity
     * can handle the intent, a toast is shown instead.
     */
    public void pickGoogleAccount() {
        try {
            Intent accountPicker;
            // API 23 and later use the overload without the boolean argument; older devices need
            // the older overload.
            if(Build.VERSION.SDK_INT >= 23)
                accountPicker = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null);
            else
                accountPicker = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
            startActivityForResult(accountPicker, 3);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToastRes(this, StringResources.K);
        }
    }

    /**
     * Reads the "newUpdate" scalar from ServerSync; 0 means no dialog. Status 1 uses one message
     * resource and adds a cancel button. Any other nonzero value, for example 2, uses the other
     * message and offers only OK, which always leads to logoutAndExit.
     */
    public void showUpdateDialog() {
        int status = AppUtils.parseInteger(ServerSync.getScalarString("newUpdate"));
        if (status == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(StringResources.b0)
                .setMessage(status == 1 ? StringResources.u0 : StringResources.r0)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndExit();
                    }
                });
        if (status == 1) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 2) {
                        logoutAndExit();
                    } else {
                        dialog.cancel();
                    }
                }
            });
        }
        builder.setCancelable(false).show();
    }

    /**
     * Saves the user name before exiting, then posts finish and System.exit to the main looper 500
     * ms later instead of running them inside the dialog click. Exceptions from either call are
     * swallowed.
     */
    public void restartApp() {
        if(session != null) session.saveUserName();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                    System.exit(0);
                } catch (Exception ignored) { }
            }
        }, 500);
    }

    /**
     * Opens the store page through AppUtils, then ends the activity and the process; if anything
     * throws, its message is shown as a toast and the app keeps running.
     */
    public void logoutAndExit() {
        try {
            AppUtils.openPlayStore(this);
            finish();
            System.exit(0);
        } catch (Exception e) {
            AppUtils.showToast(this, e.getMessage());
        }
    }

    /**
     * Starts from a clean server state for a freshly picked account by clearing the session,
     * pending work and FCM token, then registers with an empty password.
     */
    public final void registerAccount(String email) {
        ServerSync.clearSession();
        ServerSync.clearPending();
        ServerSync.resetFcmToken(dMainActivity.this);
        login(email, "", true);
    }

    /**
     * A null or empty email is ignored. Otherwise the email and password are stored in ServerSync
     * first, because every later request reads them from there.
     */
    public void login(final String email, final String password, final boolean isRegister) {
        if ((email == null) || email.length() == 0) return;
        ServerSync.setUserEmail(email);
        ServerSync.setRoleKey(password);
        if (isRegister) {
            // Registration empties the queue, then under a lock on ApiRequest.class skips
            // everything if a register request is already queued, so repeated taps queue it only
            // once.
            ServerSync.clearQueue();
            synchronized (ApiRequest.class) {
                if (ServerSync.hasQueued("register", "", ""))
                    return;
                ApiRequest req = new ApiRequest("register", "","")
                        .addParam("usr", email, "VarChar")
                        .addParam("ack", email.split("@")[0], "VarChar")
                        .addParam("noMail", "1", "Int");
                ServerSync.enqueue(req);
                // The role key is replaced by a fixed marker string before the credentials are
                // sent; the real password is read back from the userInfo table after the sync.
                ServerSync.setRoleKey("*rVal_userInfo_psw");
                ServerSync.loginWithCredentials(ServerSync.getUserEmail(), ServerSync.getRoleKey(), this);
                if(!ServerSync.getProjectId().equals("")) ServerSync.sendSetUserProject(ServerSync.getProjectId());
            }
        } else if (ServerSync.trySync(dMainActivity.this)) {
            return;
        }
        // prepareLogin is the hook that runs just before the update check and user description
        // requests are queued.
        prepareLogin();
        ServerSync.sendCheckNewUpdate(dMainActivity.this);
        ServerSync.sendUserDescRequest();
        new ServerSync().sync(dMainActivity.this, new ServerSync.SyncCallback() {
            @Override
            public void onComplete() {
                // On a sync error the login form is shown only if it does not exist yet, so an
                // automatic login that fails falls back to manual entry.
                if (ServerSync.getHasError()) {
                    if (getLoginForm(dMainActivity.this) == null)
                        showLoginForm();
                    return;
                }
                if (isRegister) {
                    // Registration needs at least one userInfo row; its "psw" cell in row 0
                    // becomes the role key, and an empty or missing table shows a toast and stays
                    // on the current screen.
                    DataRows ti = ServerSync.getDataStore().getTable("userInfo");
                    if ((ti == null) || (ti.getRows() == null) || (ti.getRows().size() <= 0)) {
                        AppUtils.showToastRes(dMainActivity.this, StringResources.U0);
                        return;
                    }
                    ServerSync.setRoleKey(ti.cellValue(0, "psw"));
                }
                showLoggedInView();
            }
        });
    }

    /**
     * Switches to the logged-in state: the flag goes first, then the root is cleared, the menu
     * items are shown, the credentials are saved and a pending update dialog is checked. session
     * must already exist.
     */
    public void showLoggedInView() {
        loggedIn = true;
        AppUtils.dismissKeyboard(dMainActivity.this);
        getRoot().removeAllViews();
        if(resetItem != null)
            resetItem.setVisible(true);
        if(accountItem != null)
            accountItem.setVisible(gmailEnabled);
        resetRootView();
        session.save(ServerSync.getUserEmail(), ServerSync.getRoleKey());
        showUpdateDialog();
    }

    /**
     * Restarts with the same intent; only the static fields, such as loggedIn and languageCodes,
     * carry over to the new instance.
     */
    public void recreateActivity() {
        finish();
        startActivity(getIntent());
    }

    // region overriders

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A "pos" of -1 or beyond the code list falls back to the system language; e.g.
                // pos 4 selects "en".
                int pos = data.getIntExtra("pos", -1);
                if (pos == -1 || pos >= languageCodes.length)
                    setLanguage(BaseActivity.getSystemLocale().getLanguage());
                else
                    setLanguage(languageCodes[pos]);
                // The server session is cleared and loggedIn reset so the recreated activity logs
                // in again in the new language.
                ServerSync.clearSession();
                ServerSync.clearPending();
                loggedIn = false;
                recreateActivity();
            }
        } else if (requestCode == 3) { // account picker
            if (resultCode == RESULT_OK) {
                // The chooser can return RESULT_OK without data, so this guards the getStringExtra
                // call.
                if(data == null) return;
                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                registerAccount(email);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initSession so the static instance is ready by the time the background task
        // finishes.
        instance = this;
        setContentView(root = AppUtils.createCoordinatorLayout(this));
        // The root stays empty until the session task completes and checkLoginState fills it.
        initSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The language item is always created so onOptionsItemSelected can compare against it, but
        // it is hidden unless multiple languages are enabled.
        languageItem = menu.add("");
        if (multiLangEnabled) {
            initLanguages();
            String lang = getLanguage();
            // An empty stored language falls back to the default locale, and a code not in the
            // list, such as "fi", is shown as "en".
            if (lang.equals("")) lang = Locale.getDefault().getLanguage();
            if (!Arrays.asList(languageCodes).contains(lang)) lang = "en";
            // toUpperCase uses the default locale, which in Turkish turns "i" into a dotted
            // capital; replacing it keeps e.g. "in" as "IN".
            languageItem.setTitle(lang.toUpperCase().replace("İ", "I"));
            languageItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            languageItem.setVisible(true);
        } else {
            languageItem.setVisible(false);
        }

        accountItem = menu.add("");
        accountItem.setIcon(ColorPalette.h);
        accountItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        accountItem.setVisible(loggedIn && gmailEnabled);

        if(aboutEnabled) {
            aboutItem = menu.add(StringResources.l1);
            aboutItem.setIcon(ColorPalette.F);
            aboutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            aboutItem.setVisible(loggedIn);
        }

        resetItem = menu.add(StringResources.f0);
        resetItem.setIcon(ColorPalette.s);
        resetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        resetItem.setVisible(loggedIn);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset asks for confirmation before restartApp; the language item is handled only while
        // multiLangEnabled is set, and every branch still passes through to super.
        if (item == resetItem) {
            new AlertDialog.Builder(this)
                    .setTitle(StringResources.x)
                    .setMessage(StringResources.S1)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          restartApp();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
        } else if (item == aboutItem) {
            startActivity(new Intent(this, dAboutViewActivity.class));
        } else if (item == accountItem) {
            pickGoogleAccount();
        } else if (multiLangEnabled) {
            if (item == languageItem) {
                initLanguages();
                startActivityForResult(new Intent(this, dLanguagesActivity.class), 1);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loginClick(String email, String password) {
        login(email, password, false);
    }

    // endregion

    // region functions

    public final void initSession() {
        // The stored credentials are checked and, if the user name or password is missing,
        // replaced on a background thread; checkLoginState then runs in onSuccess, so session is
        // set before it is used.
        new UiTask(this) {
            @Override
            public void runInBackground() {
                if (getSession(dMainActivity.this) == null || getSession(dMainActivity.this).getUserName().equals("") || getSession(dMainActivity.this).getPassword().equals("")) {
                    setSession(dMainActivity.this, new UserCredentials(dMainActivity.this));
                }
            }

            @Override
            public void onSuccess() {
                checkLoginStateOf(dMainActivity.this);
            }

        }.execute();
    }

    /**
     * Both arrays have 36 entries in the same order, so languageNames[i] labels languageCodes[i];
     * they are filled only once per process because the fields are static.
     */
    public final void initLanguages() {
        if (languageCodes == null)
            languageCodes = new String[]{"ca", "cs", "da", "de", "en", "es", "fr", "in", "it", "ms", "nl", "no", "pl", "pt", "sv", "hr", "vi", "hu", "sq", "lv", "lt", "tr", "el", "lo", "mk", "bg", "ru", "sr", "uk", "iw", "ar", "hi", "ja", "ko", "th", "zh"};
        if (languageNames == null)
            languageNames = new String[]{"Català", "čeština", "Dansk", "Deutsche", "English", "Español", "Français", "Indonesia", "Italiano", "Melayu", "Nederlands", "Norsk", "Polskie", "Português", "Svenska", "Hrvatski", "Tiếng Việt", "Magyar", "Shqiptar", "Latvian", "Lietuvis", "Türkçe", "Ελληνικά", "ພາສາລາວ", "Македонски", "български", "русский", "Српски", "Українська", "עברית", "العربية", "हिंदी", "日本人", "한국어", "ไทย", "中文"};
    }

    /**
     * Builds the form with the stored user name and the initial email and password; submitting it
     * calls loginClick, which is a normal non-registration login.
     */
    public void showLoginForm() {
        loginForm = new RegistrationView(this, session.getUserName(), getGmailEnabled());
        loginForm.setSubject(getInitialEmail());
        loginForm.setBody(getInitialPassword());
        loginForm.setListener(new RegistrationView.OnSubmitListener() {
            @Override
            public void onSubmit(String userName, String password) {
                loginClick(userName, password);
            }
        });
        // With Google accounts enabled, tab 0 shows a scroll view with the account chooser and tab
        // 1 the login form. Both views sit in one LinearLayout, and the tab listener switches
        // which one is visible.
        if (gmailEnabled) {
            final ScrollView scrollView = AppUtils.createScrollView(this);
            final TabLayout tabManager = new TabLayout(this);
            tabManager.addTab(tabManager
                    .newTab()
                    .setText("GMAIL"));
            final TabLayout.Tab gmailTab = tabManager
                    .newTab()
                    .setText(StringResources.m0);
            tabManager.addTab(gmailTab);
            tabManager.setTabTextColors(AppUtils.primaryColor, AppUtils.primaryDarkColor);
            tabManager.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if(tab.getPosition() == 0) {
                        getLoginForm(dMainActivity.this).setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        scrollView.setVisibility(View.GONE);
                        getLoginForm(dMainActivity.this).setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
                @Override
                public void onTabReselected(TabLayout.Tab tab) { }
            });
            int p = AppUtils.dpToPx(this, 7);
            LinearLayout ckContainer = AppUtils.createVerticalLayout(this);
            ckContainer.setPadding(0, p, 0, 0);
            ckContainer.setGravity(Gravity.CENTER);
            scrollView.addView(ckContainer);
            // signInImageRes is an image resource id, so 0 means no image; otherwise the
            // height is capped at 20% of the screen width, e.g. 216 px on a 1080 px screen.
            if(AppUtils.signInImageRes != 0){
                ImageView iv = AppUtils.createImageView(this);
                int h = 20 * AppUtils.getScreenWidth(this) / 100; /*%20 of width*/
                iv.setAdjustViewBounds(true);
                iv.setMaxHeight(h);
                iv.setImageResource(AppUtils.signInImageRes);
                ckContainer.addView(iv);
            }
            TextView lbl = AppUtils.createLabelView(this, StringResources.t, 14);
            AppUtils.setWidth(lbl, AppUtils.spToPx(this, 140));
            ckContainer.addView(lbl);
            View et = AppUtils.createTextViewRes(this, StringResources.B, ColorPalette.d);
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickGoogleAccount();
                }
            });
            ckContainer.addView(et);
            // This button only selects the form tab; the tab listener then hides the scroll view
            // and shows the form.
            et = AppUtils.createButtonLabel(this, getString(StringResources.A) + "\n" + getString(StringResources.s0), ColorPalette.d);
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabManager.selectTab(gmailTab);
                }
            });
            ckContainer.addView(et);
            // Each link row is added only when its string is non-empty; two of them append the
            // current language as an "l" query parameter.
            if (!AppUtils.userTag.equals("")) ckContainer.addView(AppUtils.createLinkView(this, StringResources.X, AppUtils.userTag));
            if (!AppUtils.sessionTag.equals("")) ckContainer.addView(AppUtils.createLinkView(this, StringResources.T0, AppUtils.sessionTag + "?l=" + getLanguage()));
            if (!AppUtils.lastMessage.equals("")) ckContainer.addView(AppUtils.createLinkView(this, StringResources.q1, AppUtils.lastMessage + "?l=" + getLanguage()));
            TableLayout tl = AppUtils.createTableLayout(this, false);
            tl.setBackgroundColor(Color.WHITE);
            root.addView(tl);
            tl.addView(tabManager);
            ViewGroup ll = new LinearLayout(this);
            tl.addView(ll);
            ll.addView(scrollView);
            ll.addView(loginForm);
            AppUtils.dismissKeyboard(this);
        } else {
            root.addView(loginForm);
        }
    }

    /**
     * The about item appears only when ServerSync has a non-empty project ack.
     */
    public void resetRootView() {
        getRoot().removeAllViews();
        getRoot().setBackgroundColor(Color.parseColor("#e0e0e0"));
        if(aboutItem != null) aboutItem.setVisible(!(ServerSync.getProjectAck().equals("")));
    }

    /**
     * With stored credentials a login starts without user input; without them the form is shown.
     * An activity that is already logged in, e.g. after recreation, only gets a fresh root.
     */
    public final void checkLoginState() {
        if (!loggedIn) {
            if (session.hasCredentials()) {
                loginClick(session.getUserName(), session.getPassword());
            } else showLoginForm();
        } else resetRootView();
        AppUtils.dismissKeyboard(this);
    }

    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * The setters return the activity so calls can be chained.
     */
    public dMainActivity setInitialPassword(String initialPassword) {
        this.initialPassword = initialPassword;
        return dMainActivity.this;
    }

    public dMainActivity setInitialEmail(String initialEmail) {
        this.initialEmail = initialEmail;
        return dMainActivity.this;
    }

    public dMainActivity setGmailEnabled(Boolean gmailEnabled) {
        this.gmailEnabled = gmailEnabled;
        return dMainActivity.this;
    }

    public String getInitialPassword() {
        return initialPassword;
    }

    public String getInitialEmail() {
        return initialEmail;
    }
    public Boolean getGmailEnabled() {
        return gmailEnabled;
    }
    /**
     * Empty hook called by login just before the update and user description requests are queued;
     * subclasses can override it.
     */
    public void prepareLogin() { }

    // endregion
}
