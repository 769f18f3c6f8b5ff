/*
 * Lets the user enter a school's name, code and URL and writes them to the "Schools" node of the
 * Firebase Realtime Database, under a key that is the lowercased code. When started with the
 * "ithasitem" extra set to true, it first fills the fields from the School passed as "item" and
 * labels the button "Update". A button click checks the fields, then saveSchool reads the node
 * once and, inside that callback, writes three children. Saving a code that already exists
 * overwrites that entry's values.
 */
package com.velrafen.normevo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AddInstituteActivity extends AppCompatActivity {
    private Button btnUpload;EditText txtname,txtcode,txturl;

    DatabaseReference databaseReference;
    private final int PICK_IMAGE_REQUEST = 71;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_institute);
        btnUpload = findViewById(R.id.btnsave);
        txtname=findViewById(R.id.txtname);
        txtcode=findViewById(R.id.txtcode);
        txturl=findViewById(R.id.txturl);
        boolean isUpdate=getIntent().getBooleanExtra("ithasitem",false);
        if(isUpdate){
            // In update mode the caller must put a School under "item". ItemsAdapter does this for
            // a tapped row.
            School school= (School) getIntent().getExtras().getSerializable("item");
            btnUpload.setText("Update");
           txtname.setText(school.getName());
           txtcode.setText(school.getCode());
           txturl.setText(school.getUrl());
        }
        databaseReference = FirebaseDatabase.getInstance().getReference().child("Schools");
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before the code pattern is checked or
                // anything is saved.
                if ((TextUtils.isEmpty(txtcode.getText().toString())) || (TextUtils.isEmpty(txturl.getText().toString())) || (TextUtils.isEmpty(txtname.getText().toString()))) {
                    Toast.makeText(AddInstituteActivity.this, "Please fill All the fields", Toast.LENGTH_SHORT).show();
                } else if (txtcode.getText().toString().matches(School.INVALID_CODE)) {
                    Toast.makeText(AddInstituteActivity.this, "The code can't contain . / # $ [ or ]", Toast.LENGTH_SHORT).show();
                } else {
                    saveSchool();
                }
            }
        });
    }

    private void saveSchool() {
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This check only chooses the toast. The writes below run whether or not the code
                // is already a key.
                if (dataSnapshot.hasChild(txtcode.getText().toString().toLowerCase())) {
                        Toast.makeText(AddInstituteActivity.this, "Updating....", Toast.LENGTH_SHORT).show();
                    }

                // Each child is a separate write. Lowercasing the key means "ABC" and "abc" land
                // on the same node. For example, code "Ab1" is written to Schools/ab1 with code
                // "ab1".
                databaseReference.child(txtcode.getText().toString().toLowerCase()).child("url").setValue(txturl.getText().toString());
                databaseReference.child(txtcode.getText().toString().toLowerCase()).child("name").setValue(txtname.getText().toString());
                databaseReference.child(txtcode.getText().toString().toLowerCase()).child("code").setValue(txtcode.getText().toString().toLowerCase());
                // Shown as soon as the three writes are issued. Their completion is not observed
                // here.
                Toast.makeText(AddInstituteActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                // Clearing must come after the writes, because each write reads txtcode at call
                // time. Clearing first would write under an empty key.
                txtname.setText("");
                txtcode.setText("");
                txturl.setText("");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Runs when the one-time read fails or is refused. Nothing is written in that
                // case.
                Toast.makeText(AddInstituteActivity.this, "Could not save, please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
