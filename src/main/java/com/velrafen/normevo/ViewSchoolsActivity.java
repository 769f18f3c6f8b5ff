/*
 * Shows a scrolling list of school records read from the Firebase Realtime Database, plus a button
 * that opens AddInstituteActivity. onCreate builds one empty ArrayList and passes it to
 * ItemsAdapter. onResume later refills that same list object in place and notifies the adapter, so
 * the screen shows the latest read each time it returns to the foreground.
 */
package com.velrafen.normevo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ViewSchoolsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ItemsAdapter itemsAdapter;
    ArrayList<School> schools;
    ImageView btnadd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_schools);
        schools = new ArrayList<>();
        btnadd = findViewById(R.id.btnadd);
        recyclerView = findViewById(R.id.recyler);
        recyclerView.hasFixedSize();
        // The list is still empty here, so no rows appear until the first read in onResume
        // completes.
        itemsAdapter = new ItemsAdapter(ViewSchoolsActivity.this,schools);
        recyclerView.setLayoutManager(new LinearLayoutManager(ViewSchoolsActivity.this));
        recyclerView.setAdapter(itemsAdapter);

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ViewSchoolsActivity.this,AddInstituteActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from AddInstituteActivity reloads the list.
        // This reads the whole "Schools" node once rather than listening for changes, so later
        // edits appear only after the next resume.
        FirebaseDatabase.getInstance().getReference().child("Schools").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Cleared as each read arrives, so no entry is added twice, even when reads overlap.
                schools.clear();
                for(DataSnapshot d : dataSnapshot.getChildren()){
                    // Each child node is mapped onto a School by Firebase's class mapping, in the
                    // snapshot's key order.
                    schools.add(d.getValue(School.class));
                }
                // The whole list may have changed, so every row is redrawn rather than individual
                // items.
                itemsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The list is cleared only on success, so after a failed read the previously
                // loaded rows stay on screen.
                Toast.makeText(ViewSchoolsActivity.this, "Could not load the schools", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
