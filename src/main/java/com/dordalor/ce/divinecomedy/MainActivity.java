/*
 * Acts as a start screen: it downloads the chapter list text in the background, stores it in the
 * "SET_BOOK" preferences under "List", then opens List and closes itself. onCreate shows the
 * progress bar and starts MyTask. doInBackground reads the whole response into textResult, and
 * onPostExecute runs on the UI thread and saves the text only if b_sta is still true. A failed
 * download therefore leaves any list stored earlier in place. The two images open web pages whose
 * addresses are built from string resources.
 */
package com.dordalor.ce.divinecomedy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    private ImageView  imv_abt,imv_bkn;
    RelativeLayout activity_main;
    private ProgressBar psb_dl;
    SharedPreferences sp_book;
    private MyTask mt;
    /**
     * Cleared by doInBackground on a malformed URL or an I/O failure, then checked in
     * onPostExecute.
     */
    private boolean b_sta = true;
    /**
     * textResult is written on the background thread and read in onPostExecute after the task has
     * finished.
     */
    private String  textResult, WebURL = "ajZ6QVFSRDF5Nnc";

    private View.OnClickListener imvOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String s_uri;
            Intent intent;
            switch (v.getId()) {
                case R.id.imv_bkn:
                    // The address is the wik string resource followed by the app name.
                    s_uri = getResources().getString(R.string.wik) + getResources().getString(R.string.app_name);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_uri));
                    startActivity(intent);
                    break;
                case R.id.imv_abt:
                    s_uri = getResources().getString(R.string.wik) + getResources().getString(R.string.abt);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s_uri));
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp_book = getSharedPreferences("SET_BOOK", MODE_PRIVATE);
        activity_main = findViewById(R.id.activity_main);
        imv_abt = findViewById(R.id.imv_abt);
        imv_bkn = findViewById(R.id.imv_bkn);
        psb_dl = findViewById(R.id.psb_dl);
        psb_dl.setVisibility(View.VISIBLE);
        imv_bkn.setOnClickListener(imvOnClick);
        imv_abt.setOnClickListener(imvOnClick);

        mt = new MyTask();
        mt.execute();
    }


    private class MyTask extends
            AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... p) {
            try {
                URL url = new URL("https://drive.google.com/uc?export=download&id=0B78vvqs9Q-0u" + WebURL);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                String s_webData = "", s_Buffer = "";
                try {
                // readLine drops line breaks, so "a\nb" becomes "ab"; if the text has no '>',
                // indexOf returns -1 and the +1 keeps the whole string.
                while ( (s_Buffer = bufferedReader.readLine()) != null)
                    s_webData += s_Buffer;
                } finally { bufferedReader.close(); }
                // Keep only the text after the first '>'
                textResult = s_webData.substring(s_webData.indexOf(">") + 1).trim();
            } catch (MalformedURLException e) {
                b_sta = false;
            } catch (IOException e) {
                b_sta = false;
            }
            return null;
        }

        protected void onPostExecute(Void param) {
            if (b_sta)
                sp_book.edit().putString("List", textResult ).commit();

            // List is opened whether or not the download succeeded; on failure it falls back to
            // the stored list or shows its toast.
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, com.dordalor.ce.divinecomedy.List.class);
            startActivity(intent);
            MainActivity.this.finish();
            super.onPostExecute(param);
        }
    }
}
