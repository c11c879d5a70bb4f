/*
 * Draws the fair plan in a pinImage view, decoding it from an internal file named by piantaFiera
 * or else from the bundled drawable. When an ID extra is present, a background thread waits
 * briefly and then centres the map on that point on the UI thread. Most menu choices finish with a
 * result bundle for the caller: segnala, qrcode, ricerca or testo. The show/hide choice instead
 * opens the filter screen. On return, RESULT_OK redraws the pins and RESULT_FIRST_USER may centre
 * the map or open the category list.
 */
package com.alvozo.android.fieramilano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

public class mappaServizi extends Activity implements Runnable {
	public static final int MENU_ITEM_1 = Menu.FIRST;
	public static final int MENU_ITEM_2 = Menu.FIRST + 1;
	public static final int MENU_ITEM_3 = Menu.FIRST + 2;
	public static final int MENU_ITEM_4 = Menu.FIRST + 3;

	/**
	 * These are bundle keys; ESPOSITORI carries the exhibitor flag to elencoCompleto.
	 */
	public static String VISITATORI = "VISITATORI";
	public static String ESPOSITORI = "ESPOSITORI";
	
	private boolean espositore;
	private Bitmap bitmap = null;
	private pinImage zoomView;
	private int displayWidth;
	private int displayHeight;
	int bitmapId;
	public static String X = "X";
	public static String Y = "Y";

	/**
	 * Static, so the hint toast appears once per process rather than once per screen instance.
	 */
	public static boolean firstTime = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			espositore = FieraMilanoActivity.gc.getEspositore();
			// Each new instance starts with a null view; setVisitatore then clears the shared
			// categories before setting the mode.
			if (zoomView == null) {
				zoomView = new pinImage (this);
				zoomView.setDefaultScale(0);
				setVisitatore(!espositore);
			}
			Options bmOptions = new Options();
			// A sample size of 1 decodes the image at full size; the option applies only to the
			// resource fallback, since decodeFile uses its defaults.
			bmOptions.inSampleSize = 1;
			String fileName = new File(getFilesDir(), getString(R.string.piantaFiera)).getAbsolutePath(); 
			bitmap = BitmapFactory.decodeFile(fileName);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fieramilano_pianta, bmOptions);
			}
			zoomView.setBitmap(bitmap);
			setContentView(zoomView);
			// The display size is what zoomma uses to place the chosen point in the middle of the
			// screen.
			displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			if (firstTime) {
				Toast.makeText(getBaseContext(), R.string.usamenu, Toast.LENGTH_LONG).show();
				firstTime = false;
			}
			// The thread starts after setContentView, so the view already exists when zoomma runs.
			new Thread(this).start();
		} catch (Exception ex) {
			Log.e("FieraMi", "Exception creating mappaServizi (" + ex.getMessage() + ").");
			ex.printStackTrace();
			// With no map to show, the screen closes and the Dispatcher goes back.
			finish();
		}
	}

	public void run() {
		// The wait gives the view time to be laid out before centring; the wait runs on a background
		// thread, the centring on the UI thread, where the view is drawn and touched.
		FieraMilanoActivity.gc.delay(250);
		final Bundle b = getIntent().getExtras();
		if (b != null) {
			String id = b.getString("ID");
			if ((id != null) && (! id.isEmpty())) {
				runOnUiThread(new Runnable() { public void run() { zoomma(b); } });
				Log.i("FieraMi", "Activity mappaServizi lanciata con id=" + id);
			}
		}
	}

	public void onStart() {
		super.onStart();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mappaservizi, menu);
		// The map entry is hidden because this screen already is the map.
		menu.findItem(R.id.mappa).setVisible(false);
		String disab = FieraMilanoActivity.gc.getDisability();
		// For disability 3 or 4 the show/hide filter entry is hidden.
		if (disab.equals("3") || disab.equals("4")) {
			menu.findItem(R.id.mostra_nascondi).setVisible(false);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		Bundle b = new Bundle();
		Intent i = new Intent();

		switch (item.getItemId()) {
		case R.id.segnala:
			b.putString("result", "segnala");
			b.putString("source", "mappa");
			break;
		case R.id.qrcode:
			b.putString("result", "qrcode");
			b.putString("source", "mappa");
			break;
		case R.id.ricerca:
			b.putString("result", "ricerca");
			break;
		case R.id.mostra_nascondi:
			mnuActivity(mostraNascondi.class, null);
			return retval;
		case R.id.testo:
			b.putString("result", "testo");
			String id = zoomView.getIdPoi();
			// With no selected point, the starting id is returned instead.
			if (id.isEmpty())
				id = FieraMilanoActivity.gc.getIniziale();
			b.putString("ID", id);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		i.putExtras(b);
		setResult(Activity.RESULT_OK, i);
		finish();
		return retval;
	}

	private void mnuActivity(Class<?> cls, Bundle bundle) {
		Context c = this.getBaseContext();
		Intent i = new Intent(c, cls);
		if (bundle != null) {
			i.putExtras(bundle);
		}
		// Replies come back to onActivityResult, which branches on the result code only.
		startActivityForResult(i, 0);
	}

	// centres the map on the point with the given ID
	private void zoomma(Bundle bundle) {
		String id = bundle.getString("ID");
		Cursor cursor = zoomView.onePoi(id);

		// setScale replaces the whole matrix, so any earlier zoom and pan are discarded and the
		// translation read below is 0.
		zoomView.matrix.setScale(1.0f, 1.0f);
		float [] mvals = new float[9];
		zoomView.matrix.getValues(mvals);
		zoomView.currentScale = mvals[Matrix.MSCALE_X];
		zoomView.curX = mvals[Matrix.MTRANS_X];
		zoomView.curY = mvals[Matrix.MTRANS_Y];
		cursor.moveToFirst();
		// Example: with F_X 400, scale 1, curX 0 and a display width of 480, touchX = -(400 - 0) +
		// 240 = -160, which moves the point to x = 240. The same calculation applies to Y with the
		// height.
		float touchX = -((cursor.getFloat(cursor.getColumnIndex("F_X"))) * zoomView.currentScale - zoomView.curX) + (displayWidth / 2);
		float touchY = -((cursor.getFloat(cursor.getColumnIndex("F_Y"))) * zoomView.currentScale - zoomView.curY) + (displayHeight / 2);
		cursor.close();
		zoomView.matrix.postTranslate(touchX, touchY);
		zoomView.matrix.getValues(mvals);
		zoomView.postInvalidate();
		// The translation after the move.
		zoomView.curX = mvals[Matrix.MTRANS_X];
		zoomView.curY = mvals[Matrix.MTRANS_Y];
	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b;
		if (resultCode == Activity.RESULT_OK) {
			// Any RESULT_OK reply, such as a filter change, rebuilds the pins and redraws them.
			zoomView.ricalcolaPoi();
			zoomView.invalidate();
		} else if (resultCode == Activity.RESULT_FIRST_USER) {
			// A reply of "mappa" centres the map on the bundle's ID; "ricerca" opens the category
			// list with the exhibitor flag.
			b = data.getExtras();
			String cosa = b.getString("result");
			if (cosa.equals("mappa")) {
				zoomma(b);
			}
			else if (cosa.equals("ricerca")) {
				Bundle b2 = new Bundle();
				b2.putBoolean(ESPOSITORI, espositore);
				mnuActivity(elencoCompleto.class, b2);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// The bitmap is freed here, so it cannot be used once the activity is gone; it is null
		// when the creation failed before it was decoded.
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
	
	private void setVisitatore(boolean val) {
		// Clears the static category collection shared with pinImage, which mostraNascondi also
		// reads.
		pinImage.getCategorie().clear();
		zoomView.setVisitatore(val);
	}
}
