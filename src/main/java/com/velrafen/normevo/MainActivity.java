package com.velrafen.normevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

// The school user's page: the school that CodeActivity saved, shown the way AdminwebvActivity shows it for the admin.
public class MainActivity extends AdminwebvActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = getSharedPreferences("digitalschoolpref", Context.MODE_PRIVATE);
        getIntent().putExtra("name", sharedPreferences.getString("schoolname", ""))
                .putExtra("url", sharedPreferences.getString("url", ""));
        super.onCreate(savedInstanceState);
    }
}
