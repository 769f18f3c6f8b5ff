/*
 * Checks the admin's school list and the add/update form against the database. setUp empties the
 * database, saves two schools through the form (OAK12 is stored as oak12), opens
 * ViewSchoolsActivity and idles the looper so the list loads. Helpers read the Schools node once,
 * and lay out the RecyclerView so rows exist. Tests cover refusing a bad form, reloading on
 * resume, editing by tap, deleting and viewing from the long-press dialog, and filtering by code
 * prefix.
 */
package com.velrafen.normevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolsAdminTest {
    /**
     * Kept as a controller so a test can pause and resume the list.
     */
    ActivityController<ViewSchoolsActivity> list;
    RecyclerView recycler;

    @Before
    public void setUp() {
        FirebaseDatabase.getInstance().getReference().removeValue();
        save(new Intent(), "Oak School", "OAK12", "https://oak.example/");
        save(new Intent(), "Elm School", "elm7", "https://elm.example/");
        list = Robolectric.buildActivity(ViewSchoolsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        recycler = list.get().findViewById(R.id.recyler);
    }

    // Fills AddInstituteActivity as the admin does and taps its button.
    private AddInstituteActivity save(Intent intent, String name, String code, String url) {
        // The intent is passed in so the same form can be opened empty for an add or with the row
        // intent for an update.
        AddInstituteActivity add = Robolectric.buildActivity(AddInstituteActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.txtname)).setText(name);
        ((EditText) add.findViewById(R.id.txtcode)).setText(code);
        ((EditText) add.findViewById(R.id.txturl)).setText(url);
        add.findViewById(R.id.btnsave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    private DataSnapshot schools() {
        // One-element array because the anonymous listener can only write to a final local; it
        // stays null if the listener is never called.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child("Schools").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Delivers the single read on the main looper before the value is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return read[0];
    }

    private View row(int position) {
        // The RecyclerView gets no layout pass on its own here; measuring it and laying it out at
        // 1000x2000 creates the visible rows, and findViewByPosition returns null for any row not
        // laid out.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyFieldIsRefusedAndAFullFormIsSavedUnderTheLowerCasedCode() {
        // An empty url is refused and nothing is written under ash3.
        AddInstituteActivity add = save(new Intent(), "Ash School", "ash3", "");
        assertEquals("Please fill All the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(schools().hasChild("ash3"));
        save(new Intent(), "Ash School", "ash.3", "https://ash.example/");
        assertEquals("The code can't contain . / # $ [ or ]", ShadowToast.getTextOfLatestToast());

        // ASH3 is stored under ash3 with its fields as typed, and the form's code field is cleared
        // after the upload.
        add = save(new Intent(), "Ash School", "ASH3", "https://ash.example/");
        assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) add.findViewById(R.id.txtcode)).getText().toString());
        DataSnapshot ash = schools().child("ash3");
        assertEquals("ash3", ash.child("code").getValue());
        assertEquals("Ash School", ash.child("name").getValue());
        assertEquals("https://ash.example/", ash.child("url").getValue());
    }

    @Test
    public void listShowsEverySchoolAndIsReloadedNotDoubledOnResume() {
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = row(0);
        // Row 0 is elm7 and row 1 is oak12; the later tests open rows by these positions.
        assertEquals("elm7", text(first, R.id.txtcode));
        assertEquals("Elm School", text(first, R.id.txtschoolname));
        assertEquals("https://elm.example/", text(first, R.id.txturl));

        list.get().findViewById(R.id.btnadd).performClick();
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AddInstituteActivity.class.getName(), add.getComponent().getClassName());
        save(add, "Ash School", "ash3", "https://ash.example/");
        // Resuming reloads the list from the database; 3 rows means it was replaced, where adding
        // to the old rows would have given 5.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, recycler.getAdapter().getItemCount());
    }

    @Test
    public void tapOnARowOpensItForUpdate() {
        row(1).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        AddInstituteActivity add = Robolectric.buildActivity(AddInstituteActivity.class, edit).setup().get();
        // A row's intent opens the form in update mode, with the button reading Update and the
        // fields filled from that school.
        assertEquals("Update", ((Button) add.findViewById(R.id.btnsave)).getText().toString());
        assertEquals("Oak School", ((EditText) add.findViewById(R.id.txtname)).getText().toString());
        assertEquals("oak12", ((EditText) add.findViewById(R.id.txtcode)).getText().toString());

        // Saving under the same code overwrites that school's name rather than adding a new entry.
        save(edit, "Oak Academy", "oak12", "https://oak.example/");
        assertEquals("Oak Academy", schools().child("oak12").child("name").getValue());
    }

    @Test
    public void deleteFromTheOptionsDialogRemovesTheSchool() {
        row(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Options", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // In the Options dialog the positive button deletes; the other school is kept and the list
        // shrinks to one row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted item", ShadowToast.getTextOfLatestToast());
        assertFalse(schools().hasChild("elm7"));
        assertTrue(schools().hasChild("oak12"));
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void viewWebOpensTheSchoolsPageForTheAdmin() {
        row(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(list.get()).getNextStartedActivity();
        AdminwebvActivity admin = Robolectric.buildActivity(AdminwebvActivity.class, web).setup().get();
        assertEquals("Oak School", ((TextView) admin.findViewById(R.id.txtname)).getText().toString());
        WebView page = admin.findViewById(R.id.webview);
        assertEquals("https://oak.example/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getDomStorageEnabled());
    }

    @Test
    public void filterKeepsTheSchoolsWhoseCodeStartsWithThePrefix() throws InterruptedException {
        ItemsAdapter adapter = (ItemsAdapter) recycler.getAdapter();
        // Upper-case "OA" matches oak12, so the prefix test ignores case. The filter works on a
        // background thread and publishes on the main looper, so the loop polls up to 200 times,
        // 10 ms apart.
        adapter.getFilter().filter("OA");
        for (int i = 0; i < 200 && adapter.getItemCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getItemCount());
        assertEquals("oak12", text(row(0), R.id.txtcode));
    }
}
