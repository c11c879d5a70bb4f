/*
 * Opens other screens from its buttons; Infomobility opens only when the IS_CONNECTED extra was
 * true. On return from Impostazioni, the saved pref_lingua is compared with the static current
 * language. If it differs and the device is connected, the locale is switched while a background
 * thread reloads events and the calendar under a progress dialog. When the reload finishes, the
 * static handler dismisses that dialog. Exit asks for confirmation and then finishes with
 * RESULT_OK.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Locale;

public class menuPrincipale extends Activity implements Runnable {
	private int index = 0;
	private Integer[] mImageIds = {R.drawable.fieramilano_fiera};
	private boolean isConnected;
	private static String linguaAttuale;
	/**
	 * Static so that the static handler can reach it. cambioLingua sets it before starting the
	 * thread, so the message from run always finds a dialog.
	 */
	private static ProgressDialog pd;
	public static String IS_CONNECTED = "IS_CONNECTED";

	/**
	 * Bound to the looper of the thread that loads this class, which is the main thread when the
	 * system creates the activity; messages from run are therefore handled there.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
		}	
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras, otherwise b is null here.
		isConnected = b.getBoolean(IS_CONNECTED);

	}
	
	protected void onResume() {
		super.onResume();
		// Calling onCreate again reloads the layout and re-reads IS_CONNECTED each time the screen
		// returns; the history is then emptied.
		onCreate(null);
		FieraMilanoActivity.gc.hist.clear();
	}

	public final void mnuMappaServizi(View V) {mnuActivity(Dispatcher.class, null);}

	public final void mnuInfomobility(View V) {
		// When offline, only an alert is shown and nothing is opened.
		if (! isConnected) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.attention)
			.setMessage(R.string.notconnected)
			.setCancelable(false)
			.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			mnuActivity(Infomobility.class, null);
		}
	}

	public final void mnuRaggiungi(View V){
		mnuActivity(ComeRaggiungerci.class, null);
	}

	public final void mnuProssimiEventi(View V) {mnuActivity(ProssimiEventi.class, null);}

	public final void mnuServices(View V) {
		mnuActivity(Assistenza.class, null);
	}

	public final void mnuLocale(View v) {
		mnuActivityForResult(Impostazioni.class, null, 0);
	}

	private void mnuActivity(Class<?> cls, Bundle bundle) {
		Context c = this.getBaseContext();
		Intent i = new Intent(c, cls);
		if (bundle != null) {
			i.putExtras(bundle);
		}
		startActivity(i);
	}

	private void mnuActivityForResult(Class<?> cls, Bundle bundle, int code) {
		Context c = this.getBaseContext();
		Intent i = new Intent(c, cls);
		if (bundle != null) {
			i.putExtras(bundle);
		}
		startActivityForResult(i, code);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "it_IT" when the preference is unset. linguaAttuale is null until
		// setLinguaAttuale is called, so before that any saved value counts as a change.
		String lingua = sharedPref.getString("pref_lingua", "it_IT");
		if (! lingua.equals(linguaAttuale)) {
			cambioLingua();
			// Offline, cambioLingua only shows the alert: the language is not applied yet.
			if (isConnected) linguaAttuale = lingua;
		}
	}

	public static void setLinguaAttuale(String l) {
		linguaAttuale = l;
	}

	private void cambioLingua() {
		if (isConnected) {
			// The locale comes from gc.getLingua, not from the preference just read.
			String lingua = FieraMilanoActivity.gc.getLingua();
			Locale locale = new Locale(lingua);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Sets both the process default locale and the base context's resource configuration.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			// The dialog is indeterminate and cannot be cancelled; only the handler closes it.
			pd = ProgressDialog.show(this, getString(R.string.cl_titolo), getString(R.string.cl_avviso), true, false);
			Thread t = new Thread(this);
			t.start();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.attention)
			.setMessage(R.string.notconnected)
			.setCancelable(false)
			.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	// reloads the language-dependent events and calendar, then closes the progress dialog
	public void run() {
		// Runs on the background thread: events and calendar are cleared before the calendar is
		// reloaded, and only then is the dialog dismissed.
		dbModule.clearEvents();
		dbModule.clearCalendar();
		dbModule.aggiornaCalendario();
		handler.sendEmptyMessage(0);
	}

	public final void mnuExit(View V) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.rusure)
		.setCancelable(false)
		.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent();
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
