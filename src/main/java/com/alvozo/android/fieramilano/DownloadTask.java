/*
 * Runs an HTTP GET off the main thread: execute takes a name, a URL and a fallback text, and the
 * response body, or the fallback on any failure, goes to a subclass's onPostExecute.
 */
package com.alvozo.android.fieramilano;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadTask extends AsyncTask<String, Void, String> {
    /**
     * Stored so subclasses can read them in onPostExecute; Ferrovie picks its table by nome.
     */
    protected String nome;
    protected String uri;
    protected String result;
 
    @Override
    protected String doInBackground(String... pars) {
        String output;
        try{
    		nome = pars[0];
    		uri = pars[1];
    		result = pars[2];

    		URL url = new URL(uri);
    		Log.d("FieraMi","http get: " + url.toString());
    		HttpClient client = new DefaultHttpClient();
    		HttpGet request = new HttpGet(url.toString());
    		HttpResponse response = client.execute(request);
    		HttpEntity entity = response.getEntity();
    		output = EntityUtils.toString(entity);
    		client.getConnectionManager().shutdown();
        }
        catch(Exception e){
        	// Ferrovie passes {"ORA":"KO"} as the direttrici fallback, so its parser still gets
        	// JSON.
        	Log.e("FieraMi","Exception retrieving " + nome + " (" + e.getMessage() + ").");
        	// In caso di errore restituisce il valore predefinito
        	output = result;
        }
    	return output;
    }
}
