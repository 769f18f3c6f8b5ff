/*
 * Checks the code entry screen against a database seeded with one school, oak12. verify types a
 * code, taps the button and idles the looper so the database answer is handled. Unknown, empty or
 * key-invalid codes show a toast and leave the screen as it is. A known code saves the school in
 * the "digitalschoolpref" preferences and starts MainActivity, and the super-admin code starts the
 * school list instead.
 */
package com.velrafen.normevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {
    CodeActivity activity;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // The database is emptied first so each test starts from the same single school.
        FirebaseDatabase.getInstance().getReference().removeValue();
        DatabaseReference school = FirebaseDatabase.getInstance().getReference().child("Schools").child("oak12");
        school.child("code").setValue("oak12");
        school.child("name").setValue("Oak School");
        school.child("url").setValue("https://oak.example/");
        activity = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // The same preferences file that MainActivity and SplashActivity read, so the flags set
        // here decide the next screen.
        prefs = activity.getSharedPreferences("digitalschoolpref", Context.MODE_PRIVATE);
    }

    private void verify(String code) {
        ((EditText) activity.findViewById(R.id.txtcode)).setText(code);
        activity.findViewById(R.id.btnverify).performClick();
        // The lookup answers through a listener, so the looper must run before the toast or the
        // started activity can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyOrUnknownCodeStaysOnTheCodeScreen() {
        verify("");
        assertEquals("Plese Enter A Valid School Verification Code", ShadowToast.getTextOfLatestToast());
        verify("elm99");
        assertEquals("School Not Found", ShadowToast.getTextOfLatestToast());
        // A code with a dot can't be a database key; it ends with the same toast as an unknown
        // code and starts nothing.
        verify("oak.12");
        assertEquals("School Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isurl", false));
    }

    @Test
    public void knownCodeInAnyCaseSavesTheSchoolAndOpensItsPage() {
        // Typed in upper case but matched to the lower-case key oak12.
        verify("OAK12");
        assertTrue(prefs.getBoolean("isurl", false));
        assertFalse(prefs.getBoolean("issuper", false));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity copies the saved name and url into its intent extras before the parent
        // activity reads them, so the page shows the saved school.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Oak School", ((TextView) main.findViewById(R.id.txtname)).getText().toString());
        assertEquals("https://oak.example/", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void superAdminCodeInAnyCaseOpensTheSchoolList() {
        verify("SuperAdminSC");
        assertTrue(prefs.getBoolean("isurl", false));
        // The super-admin code sets both flags; SplashActivityTest shows that issuper together
        // with isurl opens the school list at the next start.
        assertTrue(prefs.getBoolean("issuper", false));
        assertEquals(ViewSchoolsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicy() {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The link is found by position as the third child of the layout's root, so reordering
        // that layout would break this lookup.
        layout.getChildAt(2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.policy-host.example/privacyPolicy.html", view.getDataString());
    }
}
