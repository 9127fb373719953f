/*
 * Robolectric tests that drive the student info screens against a stub server: the invitation code
 * and invitees, the about screen with its help topics and terms, contact messages whose support
 * replies arrive over the socket, and the school search that returns a pick to its caller. Most
 * tests first call signedIn, which signs a new student up and in and keeps the access token for
 * direct API calls. Screens are reached through the home drawer or started directly with AppHost.
 * Asynchronous loads are awaited with AppHost.waitFor, and the stub's test-only endpoints push
 * server-side events.
 */
package com.fenravo.fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenravo.fenravo.Model.SchoolModel;
import com.fenravo.fenravo.Model.SideMenuItem;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.ContactUs.ContactUsActivity;
import com.fenravo.fenravo.view.Main2Activity;
import com.fenravo.fenravo.view.WebViewActivity;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.info.AboutUsActivity;
import com.fenravo.fenravo.view.info.HelpActivity;
import com.fenravo.fenravo.view.invitation.InvitationActivity;
import com.fenravo.fenravo.view.schools.SchoolsActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Invitations, help, contact us, about us with the terms, and the school chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoTest {

    /**
     * StubServer.start runs once before any test in the class; tests call it again later only for
     * the base URL it returns, as in StubServer.start() + "help/2".
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Static, so it holds the token of whichever student signedIn created last; only the
     * invitation test reads it for a direct API call.
     */
    private static String token;

    /**
     * Signs the new student in with "secret123" and returns the email so a test can look the
     * student up on the server later.
     */
    private static String signedIn(String name) throws Exception {
        String email = Students.signUp(name);
        token = Students.signIn(email, "secret123").getaccessToken();
        return email;
    }

    /** Opens the home screen and picks a drawer entry by its title; answers the screen it starts. */
    private static Activity fromDrawer(String title) {
        Activity home = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), Main2Activity.class));
        ExpandableListView menu = home.findViewById(R.id.navigation_expanded_lv);
        // Groups are matched by title, not position, so a reordered menu still finds the entry;
        // throws ClassCastException if a group is not a SideMenuItem.
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((SideMenuItem) menu.getExpandableListAdapter().getGroup(i)).getTitle().equals(title)) {
                menu.performItemClick(null, i, menu.getExpandableListAdapter().getGroupId(i));
                // Idling lets the click's startActivity be recorded before the shadow is asked for
                // the next started intent.
                AppHost.idle();
                return AppHost.start(shadowOf(home).getNextStartedActivity());
            }
        }
        // Reached only when no group title matches exactly.
        throw new AssertionError("no drawer entry " + title);
    }

    /**
     * Fails with a NullPointerException if the id is not in the layout, and with a
     * ClassCastException if the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        // Waits for exact equality of both the adapter count and the laid-out children, so
        // getChildAt(i) afterwards finds bound rows; with count 0 it waits for an empty list.
        AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count);
        return rv;
    }

    // ---- job 5: invitations

    @Test
    public void theCodeAndLinkAreSharedAndAStudentWhoSignsUpWithTheCodeShowsAmongTheInvitees() throws Exception {
        String email = signedIn("Basma Inviter");
        // The code is read from the API response at info.code, so the screen's display can be
        // compared with the server's value.
        String code = Students.api(token, "GET", "student-invitation-info", null).getAsJsonObject("info").get("code").getAsString();
        Activity inv = fromDrawer("Invite friends");
        assertTrue(inv instanceof InvitationActivity);
        // The code loads asynchronously; before anyone signs up with it, the registration count
        // reads "0".
        AppHost.waitFor(() -> text(inv, R.id.codetv).equals(code));
        assertEquals("0", text(inv, R.id.registeration_count_Tv));
        inv.findViewById(R.id.invitation_share_fab).performClick();
        // The share button starts a chooser; the real share intent is nested in its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(inv).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("invite/" + code));

        JsonObject b = new JsonObject();
        b.addProperty("fullName", "Invited Friend");
        // nanoTime keeps email and phone unique across runs; the phone suffix is nanoTime modulo
        // 10^8, zero-padded to eight digits, so 1234567 becomes "01234567".
        b.addProperty("email", "friend" + System.nanoTime() + "@test.example");
        b.addProperty("phone", "+9667" + String.format("%08d", System.nanoTime() % 100000000L));
        b.addProperty("password", "secret123");
        // The friend signs up straight through the stub, not the UI, with the inviter's code
        // attached.
        b.addProperty("invitingCode", code);
        StubServer.call("POST", "student-sign-up", b.toString());

        // A new screen is started because the first one loaded before the sign-up; it must show
        // count "1", one invitee row and a hidden empty group.
        Activity again = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), InvitationActivity.class));
        AppHost.waitFor(() -> text(again, R.id.registeration_count_Tv).equals("1"));
        RecyclerView rv = rows(again, R.id.invitation_recv, 1);
        assertEquals("Invited Friend", ((TextView) rv.getChildAt(0).findViewById(R.id.invited_user_tv)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.empty_group).getVisibility());
    }

    // ---- job 6 and 8: about us, help topics, the terms

    @Test
    public void aboutUsLeadsToHelpTopicsThatOpenInTheWebViewAndToTheTerms() throws Exception {
        signedIn("Hiba Reader");
        Activity about = fromDrawer("About us");
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(text(about, R.id.tv_version).contains("1.0.3"));
        // the server's text replaces the built-in one
        AppHost.waitFor(() -> text(about, R.id.tv_about).equals("Live Quran lessons with certified teachers, by voice or video."));

        // From about, the terms link opens the web view with the student terms URL in the "URL"
        // extra, and the started web view shows the terms title in its action bar.
        about.findViewById(R.id.tv_terms).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(com.fenravo.common.Constants.TERMS_Student, terms.getStringExtra("URL"));
        Activity web = AppHost.start(terms);
        assertEquals("Terms and conditions", ((androidx.appcompat.app.AppCompatActivity) web).getSupportActionBar().getTitle());

        about.findViewById(R.id.tv_help).performClick();
        Activity help = AppHost.start(shadowOf(about).getNextStartedActivity());
        assertTrue(help instanceof HelpActivity);
        // Four topics are expected; index 1 is the second row, whose container click opens the web
        // view at the stub base plus "help/2", with the topic title in "NAME".
        RecyclerView rv = rows(help, R.id.rec_help, 4);
        TextView topic = rv.getChildAt(1).findViewById(R.id.help_title_tv);
        assertEquals("How to buy a package", topic.getText().toString());
        rv.getChildAt(1).findViewById(R.id.container_layout).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StubServer.start() + "help/2", page.getStringExtra("URL"));
        assertEquals("How to buy a package", page.getStringExtra("NAME"));
    }

    @Test
    public void theTermsOpenFromRegistration() throws Exception {
        // English makes the expected "Terms and conditions" name match; this test needs no
        // signed-in student, since it starts at login.
        com.fenravo.fenravo.Utils.Perference.setLang(ApplicationProvider.getApplicationContext(), "en");
        Activity login = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), LoginActivity.class));
        login.findViewById(R.id.tv_register).performClick();
        Activity register = AppHost.start(shadowOf(login).getNextStartedActivity());
        register.findViewById(R.id.tv_terms).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // Registration builds the terms URL from the stub base plus "terms-student", while the
        // about screen is compared with Constants.TERMS_Student.
        assertEquals(StubServer.start() + "terms-student", terms.getStringExtra("URL"));
        assertEquals("Terms and conditions", terms.getStringExtra("NAME"));
    }

    // ---- job 7: contact us

    @Test
    public void aMessageOpensAConversationAndSupportsReplyArrivesOverTheSocket() throws Exception {
        String email = signedIn("Dana Asks");
        // Drops any socket left by an earlier student so this screen connects as the current one.
        SocketClientListener.closeSocket();
        Activity contact = fromDrawer("Contact us");
        assertTrue(contact instanceof ContactUsActivity);
        // Sending an empty message sets "Required" on the message layout and sends nothing.
        contact.findViewById(R.id.btn_send).performClick();
        assertEquals("Required", String.valueOf(((TextInputLayout) contact.findViewById(R.id.message_til)).getError()));

        ((EditText) contact.findViewById(R.id.et_message)).setText("My minutes did not arrive");
        contact.findViewById(R.id.btn_send).performClick();
        // The first message opens the conversation with one row; the second adds a row to it.
        RecyclerView rv = rows(contact, R.id.rv_replies, 1);
        ((EditText) contact.findViewById(R.id.et_message)).setText("They came now, thanks");
        contact.findViewById(R.id.btn_send).performClick();
        rows(contact, R.id.rv_replies, 2);

        // The reply is pushed only once the socket is connected, so the live event is not missed.
        AppHost.waitFor(() -> SocketClientListener.InitInstance().isConnected);
        // The student's server id, looked up by email, is what the stub's reply endpoint needs.
        String id = Students.server("email", email).get("id").getAsString();
        JsonObject b = new JsonObject();
        b.addProperty("studentId", id);
        b.addProperty("content", "Glad to help");
        StubServer.call("POST", "_stub/ticket-reply", b.toString());
        // Rows are in arrival order: the support reply is third at index 2, after the student's
        // second message at index 1.
        rv = rows(contact, R.id.rv_replies, 3);
        assertEquals("Glad to help", ((TextView) rv.getChildAt(2).findViewById(R.id.reply)).getText().toString());
        assertEquals("They came now, thanks", ((TextView) rv.getChildAt(1).findViewById(R.id.reply)).getText().toString());

        // A fresh screen must load all three rows from the server, not only from memory.
        Activity again = AppHost.start(new Intent(ApplicationProvider.getApplicationContext(), ContactUsActivity.class));
        rows(again, R.id.rv_replies, 3);
    }

    // ---- job 9: schools

    @Test
    public void aSchoolFoundByNameComesBackToTheCaller() throws Exception {
        signedIn("Kareem Pupil");
        // The "middle" level filter makes the stub return three schools before any search.
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), SchoolsActivity.class)
                .putExtra("EDUCATION_LEVEL", "middle");
        Activity s = AppHost.start(start);
        rows(s, R.id.rv_schools, 3);
        // typing alone searches once typing pauses; the field first settles its opening text
        Thread.sleep(1100);
        AppHost.idle();
        ((EditText) s.findViewById(R.id.et_search)).setText("furqan");
        rows(s, R.id.rv_schools, 1);
        ((EditText) s.findViewById(R.id.et_search)).setText("no such school");
        // A search with no match leaves zero rows and shows the empty layout.
        s.findViewById(R.id.btn_search).performClick();
        rows(s, R.id.rv_schools, 0);
        AppHost.waitFor(() -> s.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);

        ((EditText) s.findViewById(R.id.et_search)).setText("furqan");
        s.findViewById(R.id.btn_search).performClick();
        RecyclerView rv = rows(s, R.id.rv_schools, 1);
        assertEquals("Al Furqan School", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Picking a row finishes the screen with result code 1 and the chosen SchoolModel under
        // "SCHOOL"; here its id is "s4".
        rv.getChildAt(0).findViewById(R.id.ln_item).performClick();
        assertTrue(s.isFinishing());
        assertEquals(1, shadowOf(s).getResultCode());
        SchoolModel school = (SchoolModel) shadowOf(s).getResultIntent().getSerializableExtra("SCHOOL");
        assertNotNull(school);
        assertEquals("s4", school.getId());
    }
}
