package com.velrafen.normevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        sharedPreferences=getSharedPreferences("digitalschoolpref",Context.MODE_PRIVATE);

       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               if(sharedPreferences.getBoolean("isurl",false)){
                   if(sharedPreferences.getBoolean("issuper",false)){
                       startActivity(new Intent(SplashActivity.this,ViewSchoolsActivity.class));
                   }else{
                       startActivity(new Intent(SplashActivity.this,MainActivity.class));
                   }
               }else{
                   startActivity(new Intent(SplashActivity.this,CodeActivity.class));

               }

               finish();

           }
       },5*1000);
    }
}
