/*
 * Connects native game code to Google Play sign-in, the Games services (achievements,
 * leaderboards, events, video capture) and reads and writes of a Drive app-folder file. All state
 * is static: the host Activity, the sign-in client, the signed-in account and an atomic sign-in
 * state. init must store an Activity before anything else does work, and most operations then
 * require the SIGNED_IN state and an account that holds the needed scopes. Sign-in starts silently
 * on construction or through a sign-in activity launched for a result, and the host must forward
 * activity results to onActivityResult, which stores the account and sets the state. Outcomes go
 * back to native code through callbacks such as onGooglePlayDidLogin, onGooglePlayRefresh and
 * onRefreshMenus.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.VideoCapabilities;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every member is static, so all instances share one state; the constructor's only job is to reset
 * that state and start setup with a new Activity.
 */
public class HydraSocialGooglePlayServices {
    protected static final String APPLICATION_NAME = "My Singing Monsters";

    /**
     * onActivityResult matches on these request codes and consumes any result that carries one of
     * them, so they must not collide with request codes the host Activity uses for its own
     * activities.
     */
    public static final int RC_SIGN_IN = 20020;
    public static final int RC_REQ_PERM = 20021;
    public static final int RC_VIDEO_CAPTURE = 20023;
    public static final int RC_SHOW_ACHIEVEMENTS = 20024;
    public static final int RC_SHOW_LEADERBOARD = 20025;

    public static final String APP_TAG = "HydraGoogle";

    /**
     * A non-null value is what marks the class as initialized; it is also the context for every
     * sign-in and Games client built here.
     */
    protected static Activity _activity;
    /**
     * Built by createClient in signIn and silentSignIn and used by signOut; it stays null until
     * the first sign-in attempt.
     */
    protected static GoogleSignInClient _client;
    /**
     * Set on a successful sign-in and refreshed after a granted permission request; passed to
     * every Games client and to the scope check in hasPermissions.
     */
    protected static GoogleSignInAccount _account;
    /**
     * Moves SIGNED_OUT to SIGNING_IN to SIGNED_IN (or back to SIGNED_OUT on failure), and
     * SIGNED_IN to SIGNING_OUT to SIGNED_OUT; an atomic reference is used because Play Services
     * completion listeners write it outside the synchronized methods.
     */
    protected static AtomicReference<STATE> _state = new AtomicReference< STATE >(STATE.SIGNED_OUT);
    /**
     * Set by startVideoCapture just before the capture overlay is launched; cleared when the
     * overlay is dismissed, on sign-out and on reset; while it is true, isCapturing answers from
     * _capturing instead of querying the service.
     */
    protected static boolean _userInitiatedCapture = false; // flag used to indicate if user initiated capture is in progress
    /**
     * Written only by the overlay listener registered in listenVideoCapture.
     */
    protected static boolean _capturing = false;
    /**
     * Used by the no-argument showLeaderboard and by setLeaderboard; with the empty default both
     * calls are rejected as an invalid id until setLeaderboardName supplies a name.
     */
    protected static String _leaderboardName = "";

    /**
     * Status codes passed with onGoogleDriveData; within this class only DRIVE_ERROR_NOT_CONNECTED
     * is sent, from readData.
     */
    public static final int DRIVE_NO_ERROR = 0;
    public static final int DRIVE_ERROR_NOT_CONNECTED = 1;
    public static final int DRIVE_ERROR_FILE_RETRIEVAL = 2;
    public static final int DRIVE_ERROR_FILE_READ = 3;
    public static final int DRIVE_ERROR_FILE_NOT_FOUND = 4;

    /**
     * Implemented in native code; these callbacks are invoked from Play Services task listeners
     * and from the activity-result handling below.
     */
    public native static void onGoogleDriveData(String data, int status);

    public native static void onGooglePlayAchievement(String id);

    public native static void onGooglePlayRefresh();

    public native static void onGooglePlayDidLogin();

    public native static void onGooglePlayDidLogout();

    public native static void onGooglePlayDidFail();

    public native static void onRefreshMenus();


    /**
     * Sign-in lifecycle held in _state; only SIGNED_IN counts as signed in, so both transitional
     * states block the operations that need an account.
     */
    protected enum STATE {
        SIGNED_OUT,
        SIGNING_IN,
        SIGNING_OUT,
        SIGNED_IN,
    }


    /**
     * Runs silent sign-in with the default games options plus the Drive app-folder scopes, so an
     * earlier account that already granted all of them is restored without any UI.
     */
    public HydraSocialGooglePlayServices(Activity activity) {
        Log.d(APP_TAG, "Creating HydraSocialGooglePlayServices object ...");
        // Without this reset, init would return early if a previous Activity was stored and keep
        // that stale Activity.
        reset();

        init(activity);

        // Silently sign-in on creation
        silentSignIn(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, driveAppFolderScopes() );
    }

    /**
     * Tests initialized() and signedIn() first so that, on a plain false, the call short-circuits
     * before hasPermissions, whose own checks would log warnings.
     */
    public static boolean enableRecordButton() {
        return (initialized() &&
                signedIn() &&
                hasPermissions(defaultGamesScopes( ) )
                );
    }

    //---- Scope Methods ------------------------------------------------------------------------------

    public static Scope[] mergeScopes(Scope[]... lists) {
        // Order-preserving union that keeps the first copy of each scope by Scope.equals; for
        // example [a, b] and [b, c] give [a, b, c]. A null array among the lists throws
        // NullPointerException in the loop.
        ArrayList<Scope> merged = new ArrayList<>();
        for (Scope[] list : lists) {
            for (Scope scope : list) {
                if (!merged.contains(scope)) {
                    merged.add(scope);
                }
            }
        }
        return merged.toArray(new Scope[0]);
    }

    //---- Helpers ------------------------------------------------------------------------------

    public static Scope[] defaultScopes() {
        // Scopes of the library's standard sign-in options, used as the test for profile access.
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
        return signInOptions.getScopeArray();
    }

    /**
     * False whenever the class is not initialized or not signed in, because hasPermissions checks
     * both before looking at scopes.
     */
    public static boolean isProfileAvailable() {
        synchronized (HydraSocialGooglePlayServices.class) {
            return hasPermissions(defaultScopes());
        }
    }

    public static Scope[] defaultGamesScopes() {
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        return signInOptions.getScopeArray();
    }

    public static boolean isPlayGamesAvailable() {
        synchronized (HydraSocialGooglePlayServices.class) {
            return hasPermissions(defaultGamesScopes());
        }
    }

    /**
     * The email scope plus Drive app-data access; these are added to both automatic sign-in paths
     * (the constructor and connect) and are required by readData and writeData.
     */
    public static Scope[] driveAppFolderScopes() {
        return new Scope[]{
                new Scope("email"),
                new Scope("https://www.googleapis.com/auth/drive.appdata")
        };
    }

    public static boolean isDriveAvailable() {
        synchronized (HydraSocialGooglePlayServices.class) {
            return hasPermissions(driveAppFolderScopes());
        }
    }

    public static boolean initialized() {
        return (_activity != null);
    }

    public static boolean isAvailable() {
        synchronized (HydraSocialGooglePlayServices.class) {
            Log.d( APP_TAG, "Checking Google Play availability ..." );
            // checkInitialized logs a warning when no Activity is stored, so an uninitialized call
            // ends in false with that warning.
            if (checkInitialized()) {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                // Only SUCCESS counts; any other result, such as services that are missing or need
                // an update, is reported as unavailable.
                if (apiAvailability.isGooglePlayServicesAvailable(_activity.getApplicationContext()) == ConnectionResult.SUCCESS) {
                    Log.d(APP_TAG, "Google Play available");
                    return true;
                }

                Log.w(APP_TAG, "Google Play not available");
            }
            return false;
        }
    }

    public static boolean isConnected() {
        return signedIn();
    }

    /**
     * Both transitional states count as not signed in, so requests made during sign-in or sign-out
     * are refused.
     */
    public static boolean signedIn() {
        return (_state.get() == STATE.SIGNED_IN);
    }

    /**
     * Diagnostic only: logs, for each of the three scope sets, whether the current account holds
     * it, followed by the scopes in that set.
     */
    public static void checkPermissions() {
        if (!checkInitialized()) {
            return;
        }
        if (!checkSignedIn()) {
            return;
        }

        boolean hasProfilePerm = hasPermissions( defaultScopes() );
        boolean hasGamesPerm = hasPermissions( defaultGamesScopes() );
        boolean hasDrivePerm = hasPermissions( driveAppFolderScopes() );

        Log.d( APP_TAG, String.format( "User %s default scope permissions", (hasProfilePerm ? "HAS" : "does NOT have") ) );
        printScopes( defaultScopes() );
        Log.d( APP_TAG, String.format( "User %s default games scope permissions", (hasGamesPerm ? "HAS" : "does NOT have") ) );
        printScopes( defaultGamesScopes() );
        Log.d( APP_TAG, String.format( "User %s drive appfolder scope permissions", (hasDrivePerm ? "HAS" : "does NOT have") ) );
        printScopes( driveAppFolderScopes() );
    }

    /**
     * Shared guard that logs a warning before returning false, so callers can return right away
     * without logging anything themselves.
     */
    public static boolean checkInitialized() {
        if (!initialized()) {
            Log.w(APP_TAG, "Not initialized");
            return false;
        }

        return true;
    }

    public static boolean checkSignedIn() {
        if (!signedIn()) {
            Log.w(APP_TAG, "Not signed-in");
            return false;
        }

        return true;
    }

    /**
     * Compares the account the library last remembered with the one stored here, which helps to
     * spot a mismatch after a permission grant or sign-out.
     */
    public static void checkAccount() {
        Log.d(APP_TAG, "Checking Google Play Sign-in status ...");
        if (!checkInitialized()) {
            return;
        }
        if (!checkSignedIn()) {
            return;
        }

        Log.d(APP_TAG, "Last Account:");
        printAccount(GoogleSignIn.getLastSignedInAccount(_activity));
        Log.d(APP_TAG, "Current Account:");
        printAccount(_account);
    }

    /**
     * A null account logs one line and returns before any getter would be called on it.
     */
    public static void printAccount(GoogleSignInAccount account) {
        if (account == null) {
            Log.d(APP_TAG, "Account is null");
            return;
        }

        Log.d(APP_TAG, "Account info:");
        Log.d(APP_TAG, "\tAccount: " + account.getAccount());
        Log.d(APP_TAG, "\tDisplay Name: " + account.getDisplayName());
        Log.d(APP_TAG, "\tEmail: " + account.getEmail());
        Log.d(APP_TAG, "\tFamily Name: " + account.getFamilyName());
        Log.d(APP_TAG, "\tGiven Name: " + account.getGivenName());
        Log.d(APP_TAG, "\tId: " + account.getId());
        // The token itself is a credential and is not written to the log
        Log.d(APP_TAG, "\tId Token: " + (account.getIdToken() == null ? "null" : "<redacted>"));
        Log.d(APP_TAG, "\tHash Code: " + account.hashCode());
        printScopes(account.getGrantedScopes());
    }

    public static void printLastAccount() {
        if (!checkInitialized()) {
            return;
        }

        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(_activity);
        if (lastAccount == null) {
            Log.w(APP_TAG, "Unable to get last signed in account");
            return;
        }

        Log.d(APP_TAG, "Got Last signed in account");
        printAccount(lastAccount);
    }

    /**
     * Wraps the array in a list view; a null array throws from Arrays.asList.
     */
    public static void printScopes(Scope[] scopes) {
        printScopes(Arrays.asList(scopes));
    }

    public static void printScopes(Collection<Scope> scopes) {
        // Logs a header line, then one line per scope; an empty collection logs only "No Scopes".
        Log.d(APP_TAG, String.format("\t%s", scopes.size() > 0 ? "Scopes:" : "No Scopes"));
        Iterator<Scope> iterator = scopes.iterator();
        while (iterator.hasNext()) {
            Log.d(APP_TAG, String.format("\t\t%s", iterator.next()));
        }
    }

    //---- Listener Registrations ------------------------------------------------------------------------------

    public static void listenVideoCapture() {
        // Called from onActivityResult once the capture overlay activity returns OK; needs a
        // signed-in account because the videos client is built from it.
        Log.d(APP_TAG, "Listening to video capture ...");
        if (!checkInitialized()) {
            return;
        }
        if (!checkSignedIn()) {
            return;
        }
        
        getVideosClient().registerOnCaptureOverlayStateChangedListener(new VideosClient.OnCaptureOverlayStateChangedListener() {
            @Override
            public void onCaptureOverlayStateChanged(int overlayState) {
                Log.d( APP_TAG, String.format( "Video Capture Overlay State changed: %d", overlayState ) );
                Log.d( APP_TAG, String.format( "Video Capture last state: %s", _capturing ? "CAPTURING" : "NOT capturing" ) );
                // Only the STARTED overlay state counts as capturing; every other state sets the
                // flag to false.
                _capturing = (overlayState == VideosClient.CAPTURE_OVERLAY_STATE_STARTED);
                Log.d( APP_TAG, String.format( "Video Capture new state: %s", _capturing ? "CAPTURING" : "NOT capturing" ) );

                // Clearing the flag on dismissal makes isCapturing go back to querying the service
                // for the capture state.
                if( overlayState == VideosClient.CAPTURE_OVERLAY_STATE_DISMISSED ) {
                    _userInitiatedCapture = false; // Reset user initiated capturing upon video capture end
                    Log.d( APP_TAG, "User initiated capture complete. Re-enabling share button" );
                }

            }
        });
    }

    //---- Sign-in Methods ------------------------------------------------------------------------------

    public static GoogleSignInClient createClient(GoogleSignInOptions options, Scope[] permissions) {
        // Starts from a copy of the given options, or an empty builder when options is null, and
        // adds each extra scope; for example requestPermissions while signed out passes null
        // options, so only the requested scopes are asked for. The client is bound to _activity,
        // so callers must have run init.
        GoogleSignInOptions.Builder signInOptionsBuilder;
        if (options != null) {
            signInOptionsBuilder = new GoogleSignInOptions.Builder(options);
        } else {
            signInOptionsBuilder = new GoogleSignInOptions.Builder();
        }
        if (permissions != null) {
            for (Scope scope : permissions) {
                signInOptionsBuilder.requestScopes(scope);
            }
        }

        GoogleSignInOptions signInOptions = signInOptionsBuilder.build();

        Scope[] requestedScopes = signInOptions.getScopeArray();
        // The scope array can be null or empty, for example with null options and null
        // permissions; that case only logs a warning and a client is still built.
        if( requestedScopes != null && requestedScopes.length > 0 ) {
            Log.d( APP_TAG, "Requesting Scopes:" );
            printScopes(requestedScopes);
        }
        else {
            Log.w(APP_TAG, "No Scopes requested ...");
        }

        return GoogleSignIn.getClient(_activity, signInOptions);
    }

    /**
     * Drops the Activity, so every later call fails checkInitialized until init runs again; the
     * leaderboard name is kept.
     */
    public static synchronized void reset() {
        _state.set(STATE.SIGNED_OUT);
        _activity = null;
        _client = null;
        _account = null;
        _userInitiatedCapture = false; // Used for remembering whether next capture is user requested
        _capturing = false;
    }

    /**
     * The first Activity stored wins; later calls return without replacing it unless reset cleared
     * it, and a null argument throws before any state changes.
     */
    public static synchronized void init(Activity activity) {
        Log.d(APP_TAG, "Initializing ...");
        if (activity == null) {
            throw new NullPointerException("Null activity");
        }

        if (initialized()) {
            return;
        }

        _activity = activity;
    }

    public static void disconnect() {
        signOut();
    }

    /**
     * Sends the sign-out request only from SIGNED_IN; the completion listener sets SIGNED_OUT and
     * clears the account whether or not the request succeeded, and only success raises
     * onGooglePlayDidLogout.
     */
    public static synchronized void signOut() {
        Log.d(APP_TAG, "Signing out ...");
        if (!checkInitialized()) {
            return;
        }

        // The compare-and-set makes sure only one caller moves SIGNED_IN to SIGNING_OUT; if it
        // fails, the loop retries only while the state still reads SIGNED_IN and otherwise warns
        // and returns.
        while (true) {
            if (_state.compareAndSet(STATE.SIGNED_IN, STATE.SIGNING_OUT)) {
                _client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The state and account are cleared before the native callbacks run, so
                        // code they trigger already sees the signed-out state.
                        _state.set(STATE.SIGNED_OUT);
                        _account = null;
                        _userInitiatedCapture = false;
                        if (task.isSuccessful()) {
                            // Successfully signed out.
                            Log.d(APP_TAG, "Sign out successful");
                            onGooglePlayDidLogout();
                        } else {
                            // Sign out operation unsuccessful.
                            Log.e(APP_TAG, "Sign out failed: " + task.getException());
                        }

                        onGooglePlayRefresh();
                        onRefreshMenus();
                    }
                });

                return;
            }

            if (_state.get() != STATE.SIGNED_IN) {
                Log.w(APP_TAG, "Not Signed-in");
                return;
            }
        }
    }

    /**
     * Moves SIGNED_OUT to SIGNING_IN and launches the sign-in UI; the attempt finishes in
     * onActivityResult under RC_SIGN_IN, which sets SIGNED_IN or SIGNED_OUT. A call made in any
     * other state warns and does nothing.
     */
    public static synchronized void signIn(GoogleSignInOptions options, Scope[] permissions) {
        Log.d(APP_TAG, "Signing in with options ...");
        if (!checkInitialized()) {
            return;
        }

        while (true) {
            // The loop repeats only when the compare-and-set fails while the state still reads
            // SIGNED_OUT; any other state leaves through the check below.
            if (_state.compareAndSet(STATE.SIGNED_OUT, STATE.SIGNING_IN)) {
                try {
                    _client = createClient(options, permissions);
                    _activity.startActivityForResult(_client.getSignInIntent(), RC_SIGN_IN);
                } catch (ActivityNotFoundException ex) {
                    Log.e(APP_TAG, "Unable to start sign-in activty: ", ex);
                    _state.set(STATE.SIGNED_OUT);

                    onGooglePlayDidFail();
                    onGooglePlayRefresh();
                    onRefreshMenus();
                }
                return;
            }

            if (_state.get() != STATE.SIGNED_OUT) {
                Log.w(APP_TAG, "Not Signed-out");
                return;
            }
        }
    }

    /**
     * Interactive counterpart of the constructor's silent sign-in, with the same options and
     * scopes.
     */
    public static void connect() {
        signIn(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, driveAppFolderScopes());
    }

    /**
     * Proceeds only when signed out, a previously signed-in account exists and that account
     * already holds every requested scope; otherwise it returns quietly with the state unchanged,
     * leaving the player to use interactive sign-in.
     */
    public static synchronized void silentSignIn(GoogleSignInOptions options, Scope[] permissions) {
        Log.d(APP_TAG, "Attempting silent sign in ...");
        if (options == null) {
            Log.e(APP_TAG, "Invalid primary scope");
            return;
        }
        if (!checkInitialized()) {
            return;
        }

        if (_state.get() != STATE.SIGNED_OUT) {
            Log.w(APP_TAG, "Not Signed-out");
            return;
        }

        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(_activity);
        if (lastAccount == null) {
            Log.w(APP_TAG, "Unable to find last signed in account");
            return;
        }

        // The primary options' scopes are merged with the extra ones, for example the default
        // games scopes plus email and Drive app-data when called from the constructor.
        Scope[] requestedScopes = permissions == null
                ? options.getScopeArray()
                : mergeScopes( options.getScopeArray(), permissions );
        // Checking the remembered account first avoids a silent attempt that needs a consent
        // screen the player would never see.
        if (!GoogleSignIn.hasPermissions(lastAccount, requestedScopes)) {
            Log.w(APP_TAG, "Last signed in user does not have requested permissions");
            return;
        }

        // Valid account exists so attempt silent sign in
        Log.d(APP_TAG, "Silent Sign-in pending ...");

        // Set before the request is sent, so signIn and other silentSignIn calls refuse to start
        // while this attempt is pending.
        _state.set(STATE.SIGNING_IN);
        _client = createClient(options, permissions);
        _client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {

                if (task.isSuccessful()) {
                    // The signed in account is stored in the task's result
                    Log.d(APP_TAG, "Silent Sign-in successful");
                    _account = task.getResult();
                    _state.set(STATE.SIGNED_IN);

                    onGooglePlayDidLogin();
                    onGooglePlayRefresh();
                    onRefreshMenus();
                } else {
                    // Player will need to sign-in explicitly using via UI
                    Log.e(APP_TAG, "Silent Sign-in Failed: " + task.getException());

                    // Failure sends no native callback; the state simply returns to SIGNED_OUT so
                    // an interactive signIn can follow.
                    _account = null;
                    _state.set(STATE.SIGNED_OUT);
                }
            }
        });
    }

    /**
     * Signed in: returns if the scopes are already held, otherwise shows the library's permission
     * screen, whose result arrives in onActivityResult under RC_REQ_PERM. Signed out: starts
     * interactive sign-in asking only for these scopes. In the SIGNING_IN or SIGNING_OUT state the
     * request is dropped.
     */
    public static synchronized void requestPermissions(Scope[] scopes) {
        Log.d(APP_TAG, "Requesting permissions ... ");
        printScopes(scopes);
        if (!checkInitialized()) {
            return;
        }

        if (_state.get() == STATE.SIGNED_IN) {
            if (hasPermissions(scopes)) {
                Log.d(APP_TAG, "Requested permissions already available");
                return;
            }

            GoogleSignIn.requestPermissions(_activity, RC_REQ_PERM, _account, scopes);
            return;
        }

        if (_state.get() == STATE.SIGNED_OUT) {
            Log.d(APP_TAG, "Attempting to sign-in user with requested permissions");
            signIn(null, scopes);
            return;
        }
    }

    /**
     * Returns false, with a logged warning, when not initialized or not signed in; otherwise it
     * checks the stored account against every given scope.
     */
    public static synchronized boolean hasPermissions(Scope[] scopes) {
        if (!checkInitialized()) {
            return false;
        }
        if (!checkSignedIn()) {
            return false;
        }

        return GoogleSignIn.hasPermissions(_account, scopes);
    }

    /**
     * Wraps each scope string in a Scope; for example hasPermissions("email") checks one scope,
     * and extra arguments are added after it in order.
     */
    public static synchronized boolean hasPermissions(String scope, String... extraScopes) {
        ArrayList<Scope> scopes = new ArrayList<>();
        scopes.add(new Scope(scope));
        for (String extraScope : extraScopes) {
            scopes.add(new Scope(extraScope));
        }
        return hasPermissions(scopes.toArray(new Scope[0]));
    }

    //---- Callback Methods ------------------------------------------------------------------------------

    public static void onStart() {
        Log.d(APP_TAG, "onStart() ...");
    }

    /**
     * Returns true when the request code belongs to this class and the result was handled, so the
     * host can pass any other result on; when not initialized it returns false even for these
     * codes.
     */
    public static synchronized boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (!checkInitialized()) {
            return false;
        }

        if (
                requestCode == RC_SIGN_IN
        ) {
            Log.d(APP_TAG, String.format("Sign-in Result: Got request code %d, result code %d with data %s", requestCode, responseCode, (intent == null ? "null" : intent.toString())));
            if (responseCode == Activity.RESULT_OK) {
                try {
                    // getResult with ApiException.class throws that exception when sign-in failed,
                    // which sends control to the catch branch below.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                    _account = task.getResult(ApiException.class);
                    _state.set(STATE.SIGNED_IN);

                    Log.d(APP_TAG, "Sign-in successful");
                    onGooglePlayDidLogin();
                    onGooglePlayRefresh();
                    onRefreshMenus();
                } catch (ApiException ex) {
                    _account = null;
                    _state.set(STATE.SIGNED_OUT);

                    Log.e(APP_TAG, "Sign-in Failed: " + ex.getStatusCode());

                    onGooglePlayDidFail();
                    onGooglePlayRefresh();
                    onRefreshMenus();
                }

            } else {
                // Any response other than RESULT_OK, such as the player backing out of the sign-in
                // screen, is treated as a failed sign-in.
                _account = null;
                _state.set(STATE.SIGNED_OUT);

                Log.d(APP_TAG, "Sign-in canceled");

                onGooglePlayDidFail();
                onGooglePlayRefresh();
                onRefreshMenus();
            }
            return true;
        }

        if (
                requestCode == RC_REQ_PERM
        ) {
            Log.d(APP_TAG, String.format("Request Permisison Result: Got request code %d, result code %d with data %s", requestCode, responseCode, (intent == null ? "null" : intent.toString())));

            if (responseCode == Activity.RESULT_OK) {
                Log.d(APP_TAG, "Request permissions successful");
                // The account is reloaded from the library so that later hasPermissions calls see
                // the newly granted scopes; the sign-in state is left as it was.
                _account = GoogleSignIn.getLastSignedInAccount(_activity);
            } else {
                Log.d(APP_TAG, "Request permissions canceled");
            }
            return true;
        }

        if (
                requestCode == RC_VIDEO_CAPTURE
        ) {
            Log.d(APP_TAG, String.format("Video Capture Result: Got request code %d, result code %d with data %s", requestCode, responseCode, (intent == null ? "null" : intent.toString())));

            if (responseCode == Activity.RESULT_OK) {
                Log.d(APP_TAG, "Video capture start successful");
                // The overlay listener is registered only after the overlay launched successfully.
                listenVideoCapture();
            } else {
                Log.d(APP_TAG, "Video capture start canceled");
            }
            onRefreshMenus();
            return true;
        }

        if (
                requestCode == RC_SHOW_ACHIEVEMENTS
        ) {
            Log.d(APP_TAG, String.format("Show Achievements Result: Got request code %d, result code %d with data %s", requestCode, responseCode, (intent == null ? "null" : intent.toString())));

            // The achievements and leaderboard screens return nothing to handle; native code is
            // only told to refresh.
            onGooglePlayRefresh();
            onRefreshMenus();
            return true;
        }

        if (
                requestCode == RC_SHOW_LEADERBOARD
        ) {
            Log.d(APP_TAG, String.format("Show Leaderboard Result: Got request code %d, result code %d with data %s", requestCode, responseCode, (intent == null ? "null" : intent.toString())));

            onGooglePlayRefresh();
            onRefreshMenus();
            return true;
        }

        return false;
    }


    //---- Client Methods ------------------------------------------------------------------------------

    public static AchievementsClient getAchievementsClient( ) {
        // Each call builds a new client from the stored Activity and account.
        return Games.getAchievementsClient(_activity, _account);
    }

    public static LeaderboardsClient getLeaderboardsClient( ) {
        return Games.getLeaderboardsClient(_activity, _account);
    }

    public static EventsClient getEventsClient( ) {
        return Games.getEventsClient(_activity, _account);
    }

    public static VideosClient getVideosClient( ) {
        return Games.getVideosClient(_activity, _account);
    }

    /**
     * Blocks the calling thread until the player id arrives; any failure, including the exception
     * Tasks.await raises when called on the main thread, is caught and logged, and "" is returned.
     */
    public static String getPlayerId( ) {
        try {
            return Tasks.await(Games.getPlayersClient(_activity, _account).getCurrentPlayerId());
        }
        catch( ExecutionException ex ) {
            Log.e(APP_TAG, "Error getting player id", ex);
        }
        catch( InterruptedException ex ) {
            Log.e(APP_TAG, "Error getting player id", ex);
        }
        catch( Exception ex ) {
            Log.e(APP_TAG, "Error getting player id", ex);
        }
        return "";
    }


    //---- Achievements Methods ------------------------------------------------------------------------------

    public static synchronized void unlockAchievement( final String achievementID ) {
        // A null or empty id is rejected before the permission check is made.
        if( achievementID == null || achievementID.isEmpty() ) {
            Log.e(APP_TAG, String.format("Invalid Achievement id"));
            return;
        }

        Log.d(APP_TAG, String.format("Unlocking Achievement '%s' ...", achievementID));
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to unlock Achievements");
            return;
        }

        // Only success is handled: it reports the id to native code and asks for a refresh, while
        // a failed unlock produces no callback.
        getAchievementsClient().unlockImmediate(achievementID)
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Log.d(APP_TAG, "Unlocking successful");
                    onGooglePlayAchievement( achievementID );
                    onGooglePlayRefresh();
                }
            });
    }

    public static synchronized void incrementAchievement( final String achievementID, int value ) {
        if( achievementID == null || achievementID.isEmpty() ) {
            Log.e(APP_TAG, String.format("Invalid Achievement id"));
            return;
        }

        Log.d(APP_TAG, String.format("Incrementing Achievement '%s' by %d ...", achievementID, value));
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to unlock Achievements");
            return;
        }

        // The step value is passed through unchanged; the Boolean result is ignored and success
        // raises the same native callbacks as an unlock.
        getAchievementsClient().incrementImmediate(achievementID, value)
            .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    Log.d(APP_TAG, "Incrementing successful");
                    onGooglePlayAchievement( achievementID );
                    onGooglePlayRefresh();
                }
            });
    }

    public static synchronized void showAchievements( ) {
        Log.d( APP_TAG, "Starting show Achievemets ..." );
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to show Achievements");
            return;
        }

        getAchievementsClient().getAchievementsIntent()
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // The screen's result comes back through onActivityResult under
                    // RC_SHOW_ACHIEVEMENTS, which triggers the refresh callbacks.
                    _activity.startActivityForResult(intent, RC_SHOW_ACHIEVEMENTS);
                }
            });
    }

    //---- Leader Methods ------------------------------------------------------------------------------

    public static synchronized void setLeaderboardName(String leaderName) {
        Log.d(APP_TAG, String.format("Setting leaderboard name to '%s' ...", leaderName));

        // The name is stored without validation; a null or empty name is rejected later when it is
        // used.
        _leaderboardName = leaderName;
    }

    public static synchronized void submitLeaderboardScore( String leaderName, long score ) {
        if( leaderName == null || leaderName.isEmpty() ) {
            Log.e(APP_TAG, String.format("Invalid Leaderboard id"));
            return;
        }

        Log.d(APP_TAG, "Submitting Leaderboard score ...");
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to submit score to Leaderboard");
            return;
        }

        // The score is submitted without waiting for completion, so native code gets no
        // confirmation or error.
        getLeaderboardsClient().submitScore(leaderName, score);
    }

    public static synchronized void showLeaderboard(String leaderName ) {
        Log.d( APP_TAG, "Starting show Leaderboard ..." );
        if( leaderName == null || leaderName.isEmpty() ) {
            Log.e(APP_TAG, String.format("Invalid Leaderboard id"));
            return;
        }

        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to show Leaderboard");
            return;
        }

        getLeaderboardsClient().getLeaderboardIntent(leaderName)
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    // The result comes back through onActivityResult under RC_SHOW_LEADERBOARD.
                    _activity.startActivityForResult(intent, RC_SHOW_LEADERBOARD);
                }
            });
    }

    public static void showLeaderboard() {
        showLeaderboard(_leaderboardName);
    }

    public static void setLeaderboard(double newScore) {
        // The cast to long truncates toward zero: 123.9 becomes 123 and -1.5 becomes -1; NaN
        // becomes 0, and values beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
        submitLeaderboardScore(_leaderboardName, (long)newScore);
    }

    public static void test1( ) {
        Log.d( APP_TAG, ">>>> TEST 1");
    }

    public static void test2( ) {
        Log.d( APP_TAG, ">>>> TEST 2");
    }

    public static void test3( ) {
        Log.d( APP_TAG, ">>>> TEST 3");
    }


    //---- Video Methods ------------------------------------------------------------------------------

    public static synchronized boolean isCaptureSupported( ) {
        // Blocks on the capability query; false covers no permission, a failed query and an
        // interrupted wait alike.
        Log.d(APP_TAG, "Checking video capture support ...");
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to check Video Capture");
            return false;
        }
        try {
            return Tasks.await(getVideosClient().isCaptureSupported());
        }
        catch( ExecutionException ex ) {
            Log.e(APP_TAG, "Error checking capture support", ex);
        }
        catch( InterruptedException ex ) {
            Log.e(APP_TAG, "Error checking capture support", ex);
        }
        return false;
    }

    public static synchronized boolean isCaptureOverlayVisible( ) {
        Log.d(APP_TAG, "Checking capture overlay visibility ...");
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to check Video Capture");
            return false;
        }

        try {
            // Blocks until the current capture state arrives and reports only whether the overlay
            // is visible.
            CaptureState curState = Tasks.await(getVideosClient().getCaptureState());
            return curState.isOverlayVisible();
        }
        catch( ExecutionException ex ) {
            Log.e(APP_TAG, "Error getting capture state", ex);
        }
        catch( InterruptedException ex ) {
            Log.e(APP_TAG, "Error getting capture state", ex);
        }
        return false;
    }

    public static synchronized boolean isCapturing( ) {
        Log.d(APP_TAG, "Checking capture state ...");
        // While a user-started capture is active, the flag kept by the overlay listener answers
        // without blocking on a service query.
        if (_userInitiatedCapture) {
            return _capturing;
        }
        if (!hasPermissions(defaultGamesScopes())) {
            Log.w(APP_TAG, "User does not have permission to check Video Capture");
            return false;
        }

        try {
            CaptureState curState = Tasks.await(getVideosClient().getCaptureState());
            return curState.isCapturing();
        }
        catch( ExecutionException ex ) {
            Log.e(APP_TAG, "Error getting capture state", ex);
        }
        catch( InterruptedException ex ) {
            Log.e(APP_TAG, "Error getting capture state", ex);
        }
        return false;
    }

    // Start video capture dialog
    public static synchronized void startVideoCapture( ) {
        Log.d( APP_TAG, "Starting video capture ..." );
        if( !hasPermissions( defaultGamesScopes() ) ) {
            Log.w( APP_TAG, "User does not have permission to start Video Capture" );
            return;
        }

        // The capture state is fetched asynchronously, so this method returns before the overlay
        // is launched, or before the request is dropped for being in the wrong mode or already
        // capturing.
        getVideosClient().getCaptureState()
            .addOnSuccessListener(new OnSuccessListener<CaptureState>() {
                @Override
                public void onSuccess(CaptureState state) {
                    // Look in onActivityResult() for callback
                    int curCaptureMode = state.getCaptureMode();
                    int isOverlayVisible = state.isOverlayVisible() ? 1 : 0;
                    int isPaused = state.isPaused() ? 1 : 0;
                    int isCapture = state.isCapturing() ? 1 : 0;

                    // Only the file capture mode may start the overlay; any other mode logs the
                    // state and drops the request.
                    if (curCaptureMode != VideoCapabilities.CAPTURE_MODE_FILE) {
                        Log.w(APP_TAG, String.format("Current capture mode (%d) is not Video Capture mode", curCaptureMode));
                        Log.w(APP_TAG, String.format("Overlay Visibility: %d", isOverlayVisible));
                        Log.w(APP_TAG, String.format("Is Paused: %d", isPaused));
                        Log.w(APP_TAG, String.format("Is Capturing: %d", isCapture));

                        return;
                    }
                    Log.w(APP_TAG, String.format("Current capture mode (%d) IS Video Capture mode", curCaptureMode));
                    Log.w(APP_TAG, String.format("Overlay Visibility: %d", isOverlayVisible));
                    Log.w(APP_TAG, String.format("Is Paused: %d", isPaused));
                    Log.w(APP_TAG, String.format("Is Capturing: %d", isCapture));
                    if (isCapture != 0) {
                        Log.w(APP_TAG, "Capture already in progress, cancelling start request");
                        return;
                    }

                    // The flag is set before the overlay launches, so isCapturing starts answering
                    // from _capturing straight away.
                    _userInitiatedCapture = true;

                    Intent intent = getVideosClient().getCaptureOverlayIntent();
                    // The outcome comes back through onActivityResult under RC_VIDEO_CAPTURE,
                    // which registers the overlay listener on success.
                    _activity.startActivityForResult(intent, RC_VIDEO_CAPTURE);
                }
            });
    }

    //---- Events Methods ------------------------------------------------------------------------------

    public static synchronized void sendEvent( String eventID, int value ) {
        Log.d( APP_TAG, String.format( "Sending event '%s' (%d) ...", eventID, value ) );
        if( !hasPermissions( defaultGamesScopes() ) ) {
            Log.w( APP_TAG, "User does not have permission to send event" );
            return;
        }

        // Increments the event by value without waiting for completion, so native code gets no
        // confirmation.
        getEventsClient().increment(eventID, value);
    }

    //---- Drive Methods ------------------------------------------------------------------------------

    public static synchronized void readData( String filename ) {
        Log.d( APP_TAG, String.format( "Reading data (REST) from drive file '%s' ...", filename ) );
        if( filename == null || filename.isEmpty() ) {
            Log.e( APP_TAG, "Invalid parameter for readData()" );
            return;
        }

        if (!checkInitialized()) {
            return;
        }
        if (!checkSignedIn() || !hasPermissions( driveAppFolderScopes() )) {
            // Called synchronously, so native code gets the error inside its readData call, with
            // empty data.
            onGoogleDriveData("", DRIVE_ERROR_NOT_CONNECTED);
            return;
        }

        // Execute REST read operation in async thread
        AsyncTask.execute(new HydraTextEntryActivity.AsyncExecutable( filename, HydraTextEntryActivity.AsyncExecutable.READ ));
    }

    /**
     * Empty data is allowed, only null is rejected; none of the early returns here sends a native
     * callback, so a rejected write is visible only in the log.
     */
    public static synchronized void writeData( String filename, String data )
    {
        Log.d( APP_TAG, String.format( "Writing data (REST) to drive file '%s' ...", filename ) );
        if (filename == null || filename.isEmpty() || data == null)
        {
            Log.e( APP_TAG, "Invalid parameter for writeData()" );
            return;
        }

        if (!checkInitialized())
        {
            return;
        }
        if (!checkSignedIn() || !hasPermissions( driveAppFolderScopes() ))
        {
            return;
        }

        // Execute asynchronously
        AsyncTask.execute(new HydraTextEntryActivity.AsyncExecutable( filename, data ));
    }
}
