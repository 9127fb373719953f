/*
 * Drives the student's profile screens end to end against the stub server: each test signs a fresh
 * student up and in, opens a screen by clicking through the app or by intent, then checks both
 * what the screen shows and what the server or the stored account now holds. The static token
 * field links signing in to the direct API calls that seed data. Results from screens opened for a
 * result are handed back by hand with receiveResult or onActivityResult. Graphics run in native
 * mode where a picked photo has to be decoded into a bitmap.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.SplashActivity;
import com.fenravo.fenravo.view.settings.SettingActivity;
import com.fenravo.fenravo.view.studentProfile.DeleteActivity;
import com.fenravo.fenravo.view.studentProfile.EditProfileActivity;
import com.fenravo.fenravo.view.studentProfile.ProfileActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;

/** The student's own profile: view, avatar, edit, delete the account, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    /**
     * Bytes served by the content resolver as the photo the gallery hands back; the tests only
     * need the avatar code to read and upload them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Runs once per class, before any test signs up a student, since every helper below talks to
     * this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Access token of the student signed in by the most recent signedIn call; shared by the whole
     * class, so each test must call signedIn before it seeds data with it.
     */
    private static String token;

    /**
     * Every test registers a new student under the given name and signs in with the password the
     * sign-up helper uses, so tests do not share accounts.
     */
    private static String signedIn(String name) throws Exception {
        String email = Students.signUp(name);
        token = Students.signIn(email, "secret123").getaccessToken();
        return email;
    }

    private static Activity home() {
        return AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
    }

    /**
     * Reaches the profile the way a user does, by tapping the drawer's profile picture on the home
     * screen, and fails at once if some other screen opened.
     */
    private static Activity profileFromDrawer() {
        Activity home = home();
        // The click only records the intent; it is started through AppHost on the next line.
        home.findViewById(R.id.civ_profilepic).performClick();
        Activity p = AppHost.start(shadowOf(home).getNextStartedActivity());
        assertTrue(p instanceof ProfileActivity);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- job 1: profile and avatar

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the README's start shows the app with the host's native graphics
    public void profileShowsTheStudentAndANewAvatarIsKeptAfterReopening() throws Exception {
        String email = signedIn("Salma Yusuf");
        // Seeds the preferences straight through the API so the profile has age group, usage,
        // memorised parts and path to show.
        Students.api(token, "POST", "add-student-preferance",
                "{\"pathPreferance\":[\"recite\"],\"partsMemorized\":3,\"agePreferance\":\"20-39\",\"useAppFor\":\"myChild\"}");
        Activity p = profileFromDrawer();
        assertEquals("Salma Yusuf", text(p, R.id.tv_name));
        assertEquals(email, text(p, R.id.tv_email));
        // The age group comes from a later load, so the test waits for it instead of reading it
        // once.
        AppHost.waitFor(() -> text(p, R.id.tv_age_group1).equals("20-39"));
        assertEquals(p.getString(R.string.AppUsage_myChild), text(p, R.id.tv_use_fenravo));
        // The screen writes the count, two spaces, then the word for part, e.g. "3  " followed by
        // that string for three parts.
        assertEquals("3  " + p.getString(R.string.part), text(p, R.id.tv_saved_amount));
        // Each chosen path is followed by a comma, so a single path "recite" shows as the Recite
        // string plus a trailing comma.
        assertEquals(p.getString(R.string.Recite) + ",", text(p, R.id.tv_path));
        AppHost.waitFor(() -> !text(p, R.id.tv_reading_type).isEmpty());

        Application app = ApplicationProvider.getApplicationContext();
        // Both permissions are granted first so tapping the edit icon goes straight to the chooser
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.findViewById(R.id.iv_edit_image).performClick();
        // The chooser's second entry (position 1) is the one that starts a gallery pick, as the
        // ACTION_PICK check below confirms.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) chooser).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The profile reads the picked image through the content resolver, so the URI must be
        // backed by the image bytes before the result arrives.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The save action is shown only once a photo has been taken in.
        assertEquals(View.VISIBLE, p.findViewById(R.id.save_image_tx).getVisibility());
        p.findViewById(R.id.save_image_tx).performClick();
        // The upload runs in the background; the test waits until the stored account has a
        // non-empty avatar URL.
        AppHost.waitFor(() -> !AccountPreference.getUser().getAvatarurl().isEmpty());
        String avatar = AccountPreference.getUser().getAvatarurl();
        // The server's record must hold the same URL as the phone, proving the upload reached it.
        assertEquals(avatar, Students.server("email", email).get("avatarurl").getAsString());
        // Saving the avatar sends the student back to the home screen.
        assertTrue(shadowOf(p).getNextStartedActivity().getComponent().getClassName().endsWith("Main2Activity"));

        Activity again = profileFromDrawer();
        ImageView civ = again.findViewById(R.id.civ_profile_image);
        // The reopened profile loads the avatar asynchronously; a BitmapDrawable there shows the
        // saved image was fetched and decoded.
        AppHost.waitFor(() -> civ.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoPickedWhileTheSystemRecreatedTheProfileStillArrives() throws Exception {
        signedIn("Rasha Turned");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is built directly here rather than from the drawer, so the app is booted
        // first.
        AppHost.boot();
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        screen.get().findViewById(R.id.iv_edit_image).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Recreating swaps in a new activity instance, as the system does when it reclaims the
        // profile while the gallery is in front.
        screen.recreate(); // while the gallery is open
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        // The result goes to the new instance with the request code the old one used; the save
        // action appearing proves the new instance still accepts it.
        screen.get().onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.save_image_tx).getVisibility());
    }

    // ---- job 2: edit the profile

    @Test
    public void editedProfileIsKeptAndShownInTheProfile() throws Exception {
        String email = signedIn("Huda Kamal");
        Activity p = profileFromDrawer();
        p.findViewById(R.id.account_details).performClick();
        // Account details opens the editor for a result, which the profile uses to refresh itself.
        ShadowActivity.IntentForResult f = shadowOf(p).getNextStartedActivityForResult();
        Activity edit = AppHost.start(f.intent);
        assertTrue(edit instanceof EditProfileActivity);
        assertEquals("Huda Kamal", text(edit, R.id.et_fullname));
        ((EditText) edit.findViewById(R.id.et_fullname)).setText("Huda Kamal Ali");
        ((EditText) edit.findViewById(R.id.et_city)).setText("Jeddah");
        edit.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(edit::isFinishing);
        // Robolectric does not route results between activities started this way, so the editor's
        // result code and data are passed back to the profile by hand.
        shadowOf(p).receiveResult(f.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.idle();
        assertEquals("Huda Kamal Ali", text(p, R.id.tv_name));
        assertEquals("Jeddah", text(p, R.id.tv_city));
        // The server must hold the edited values too, not only the profile screen.
        JsonObject s = Students.server("email", email);
        assertEquals("Huda Kamal Ali", s.get("fullName").getAsString());
        assertEquals("Jeddah", s.get("city").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // Opens the editor directly by intent; the drawer path is not needed to check validation.
        String email = signedIn("Rana Fahd");
        Activity edit = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), EditProfileActivity.class));
        AppHost.idle();
        ((EditText) edit.findViewById(R.id.et_fullname)).setText("  ");
        // A name of only spaces counts as empty: saving shows the error, keeps the editor open and
        // leaves the server's name unchanged.
        edit.findViewById(R.id.btn_save).performClick();
        AppHost.idle();
        assertEquals("Full name is required", String.valueOf(((TextInputLayout) edit.findViewById(R.id.fullnamelayout)).getError()));
        assertFalse(edit.isFinishing());
        assertEquals("Rana Fahd", Students.server("email", email).get("fullName").getAsString());
    }

    // ---- job 3: delete the account

    private static Activity deleteScreen() {
        Activity p = profileFromDrawer();
        p.findViewById(R.id.btDeleteAccount).performClick();
        Activity d = AppHost.start(shadowOf(p).getNextStartedActivity());
        assertTrue(d instanceof DeleteActivity);
        return d;
    }

    /**
     * Types the password, taps delete, then taps the confirm button of the dialog that delete
     * opens.
     */
    private static void deleteWith(Activity d, String password) {
        ((EditText) d.findViewById(R.id.et_password)).setText(password);
        d.findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void theRightPasswordDeletesTheAccountAndTheAppStartsOver() throws Exception {
        String email = signedIn("Noor Sami");
        Activity d = deleteScreen();
        deleteWith(d, "secret123");
        Application app = ApplicationProvider.getApplicationContext();
        // Deletion clears the stored account asynchronously; waiting for a null user marks the end
        // of it.
        AppHost.waitFor(() -> AccountPreference.getUser() == null);
        // The server no longer finds the student by email.
        assertNull(Students.server("email", email));
        // The restart intent is read from the application, and the clear-task flag ensures no old
        // screen stays behind the splash.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aWrongOrEmptyPasswordIsRefused() throws Exception {
        String email = signedIn("Lina Omar");
        Activity d = deleteScreen();
        // Tapping delete with the field empty stops at the inline "Required" error, before any
        // dialog or request.
        d.findViewById(R.id.deleteBtn).performClick();
        assertEquals("Required", String.valueOf(((TextInputLayout) d.findViewById(R.id.passwordLayout)).getError()));

        deleteWith(d, "not-my-password");
        // A wrong password is sent and refused by the server; its answer arrives as a toast, while
        // the stored account and the server record both survive and the screen stays open.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNotNull(AccountPreference.getUser());
        assertNotNull(Students.server("email", email));
        assertFalse(d.isFinishing());
    }

    // ---- job 4: settings

    @Test
    public void recordingChoicesAndLanguageAreKept() throws Exception {
        String email = signedIn("Amal Said");
        Activity s = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), SettingActivity.class));
        // A new student starts with voice recording on and video recording off, as the two asserts
        // check.
        SwitchCompat voice = s.findViewById(R.id.enableVoiceRecording);
        SwitchCompat video = s.findViewById(R.id.enableVideoRecording);
        assertTrue(voice.isChecked());
        assertFalse(video.isChecked());
        voice.performClick();
        video.performClick();
        s.findViewById(R.id.arabic).performClick();
        // Saving sends the choices to the server, stores them and the language, finishes the
        // screen and opens the home screen.
        s.findViewById(R.id.save_changes_but).performClick();
        AppHost.waitFor(s::isFinishing);

        JsonObject server = Students.server("email", email);
        assertFalse(server.get("enableVoiceRecording").getAsBoolean());
        assertTrue(server.get("enableVideoRecording").getAsBoolean());
        assertFalse(AccountPreference.getUser().isEnableVoiceRecording());
        assertTrue(AccountPreference.getUser().isEnableVideoRecording());
        // After saving with Arabic chosen, the stored account's currency reads SAR.
        assertEquals("SAR", AccountPreference.getUser().getCurrency());
        assertEquals("ar", Perference.getLang(s));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());

        // Reopening settings must show the switches as saved, read back rather than reset to the
        // defaults.
        Activity again = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), SettingActivity.class));
        assertFalse(((SwitchCompat) again.findViewById(R.id.enableVoiceRecording)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.enableVideoRecording)).isChecked());
    }
}
