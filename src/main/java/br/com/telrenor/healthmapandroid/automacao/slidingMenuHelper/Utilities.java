package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.telrenor.healthmapandroid_Dor.R;

public class Utilities {
    /**
     * Abre no navegador o link do repositório do código fonte.
     * @param parentView
     */
    public static void goToGitHub (Context parentView)
    {
    	//Build the intent
    	Uri uriUrl = Uri.parse(parentView.getString(R.string.source_code_repository_link));
    	// ACTION_VIEW lets the system pick an app; if none can handle it, startActivity throws
    	// ActivityNotFoundException.
    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	//launch
    	parentView.startActivity(launchBrowser);
    }
	
}
