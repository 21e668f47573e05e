/*
 * Shows a help page as HTML in a WebView. onCreate picks the asset file, switching to the Spanish
 * one when the default locale's language is "es", and showHelpText then reads that asset and makes
 * the WebView the whole screen. The menu offers a single action that opens MainActivity.
 */
package com.obletor.freemonkey;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class ShowHelpActivity extends ActionBarActivity {
    private WebView webview;
    private String curLang;
    private String readMe = "readme.html";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getLanguage gives only the language code, so every Spanish locale, whatever its country,
	// matches "es".
	curLang = Locale.getDefault().getLanguage();
	if (curLang.equals("es")) {
	    readMe = "readme_es.html";
	}
	showHelpText();
    }
    
    public void showHelpText() {
	StringBuilder str = loadFileContent();
	webview = new WebView(this);
	webview.loadDataWithBaseURL(null, str.toString(), "text/html", "utf-8", null); 
	setContentView(webview);
    }
    
    /**
     * If opening or reading fails, the stack trace is printed and the text read so far is
     * returned, which may be empty.
     */
    public StringBuilder loadFileContent() {
	StringBuilder text = new StringBuilder();
	try {
	    AssetManager assetManager = getAssets();
	    InputStream is = assetManager.open(this.readMe);
	    
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String line = null;
	    text = new StringBuilder();
	    while ((line = br.readLine()) != null) {
		text.append(line);
		// readLine strips line endings, so the system separator is appended to keep the text's
		// lines apart.
		text.append(System.getProperty("line.separator"));
	    }
	    br.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}		
	
	return text;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_show_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens MainActivity with a new intent and still passes the item on to the superclass.
        if (id == R.id.goBack) {
          Intent i = new Intent(this, MainActivity.class);
          startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }
}
