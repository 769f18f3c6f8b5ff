/*
 * Entry screen where the user types a school verification code, and the result is stored in the
 * "digitalschoolpref" preferences read by SplashActivity. The code "superadminsc", in any letter
 * case, sets isurl and issuper and opens ViewSchoolsActivity without touching the database. Any
 * other code is looked up once under Schools/<lowercased code>. On a match, the school's name and
 * url are stored with isurl and MainActivity opens. newclick opens a privacy policy page in
 * whatever app handles ACTION_VIEW.
 */
package com.velrafen.normevo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class CodeActivity extends AppCompatActivity {
    EditText editText;
    Button button;DatabaseReference databaseReference;
    SharedPreferences sharedPreferences;

    /**
     * The public signature taking a View fits a handler wired from the layout.
     */
    public void newclick(View view) {
        String url = "http://www.policy-host.example/privacyPolicy.html";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * One editor is shared by both branches. apply() saves asynchronously, so the next screen
     * opens without waiting for the disk write.
     */
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        sharedPreferences=getSharedPreferences("digitalschoolpref", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        databaseReference= FirebaseDatabase.getInstance().getReference().child("Schools");
        button=findViewById(R.id.btnverify);
        editText=findViewById(R.id.txtcode);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(editText.getText().toString())){
                    Toast.makeText(CodeActivity.this, "Plese Enter A Valid School Verification Code", Toast.LENGTH_SHORT).show();
                }else{
                    // The super admin code opens the list of all schools
                    if(editText.getText().toString().toLowerCase().equals("superadminsc")){

                        editor.putBoolean("isurl",true);
                        editor.putBoolean("issuper",true);
                        editor.apply();
                        startActivity(new Intent(CodeActivity.this,ViewSchoolsActivity.class));

                        // finish() removes this screen, so Back from the next screen does not
                        // return to code entry.
                        finish();
                    }else {


                        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The && short-circuits, so a code matching INVALID_CODE never
                                // reaches hasChild. The lookup is case-insensitive because the key
                                // is lowercased, the same way AddInstituteActivity stores it.
                                if (!editText.getText().toString().matches(School.INVALID_CODE) && dataSnapshot.hasChild(editText.getText().toString().toLowerCase())) {
                                    editor.putBoolean("isurl", true);
                                    // This expects the matched node to hold both "name" and "url"
                                    // children, as AddInstituteActivity writes them.
                                    editor.putString("schoolname", dataSnapshot.child(editText.getText().toString().toLowerCase()).child("name").getValue().toString());
                                    editor.putString("url", dataSnapshot.child(editText.getText().toString().toLowerCase()).child("url").getValue().toString());

                                    editor.apply();
                                    startActivity(new Intent(CodeActivity.this, MainActivity.class));

                                    finish();
                                } else {
                                    // Also shown for codes rejected by the INVALID_CODE check.
                                    Toast.makeText(CodeActivity.this, "School Not Found", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // A failed or refused read leaves the preferences unchanged and
                                // stays on this screen.
                                Toast.makeText(CodeActivity.this, "Could not check the code, please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });


    }
}
