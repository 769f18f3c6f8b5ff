/*
 * Shows a splash layout for five seconds, then routes using the flags CodeActivity stores in
 * "digitalschoolpref". isurl with issuper opens ViewSchoolsActivity, isurl alone opens
 * MainActivity, and otherwise CodeActivity opens.
 */
package com.velrafen.normevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    SharedPreferences sharedPreferences;
    /**
     * Created on the main thread, so the delayed runnable runs on it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        sharedPreferences=getSharedPreferences("digitalschoolpref",Context.MODE_PRIVATE);

       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if(sharedPreferences.getBoolean("isurl",false)){
                   // issuper is consulted only when isurl is set. The super-admin path in
                   // CodeActivity sets both.
                   if(sharedPreferences.getBoolean("issuper",false)){
                       startActivity(new Intent(SplashActivity.this,ViewSchoolsActivity.class));
                   }else{
                       startActivity(new Intent(SplashActivity.this,MainActivity.class));
                   }
               }else{
                   startActivity(new Intent(SplashActivity.this,CodeActivity.class));

               }

               // finish() keeps the splash out of the back stack whichever screen opens.
               finish();

           }
       },5*1000);
    }

    @Override
    protected void onDestroy() {
        // Left during the splash: open nothing after it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
