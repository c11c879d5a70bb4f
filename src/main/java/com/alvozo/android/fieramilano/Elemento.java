/*
 * Models one traffic event from a JSON record: the constructor turns its text fields into
 * coordinates, title parts and an optional coloured segment, and the getters build the marker
 * title, HTML snippet and drawable id. Marker and polylines are attached later with setMarker and
 * setTratta, which must run before delMarker and delTratta.
 */
package com.alvozo.android.fieramilano;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Elemento {
    protected Polyline bianca;
    protected Polyline colorata;
	private int id;
	protected Marker mMark;
	private LatLng coord;
	private String icon;
	private String roadNumber;
	private String roadName;
	private String dir;
	private String dove;
	private String breve;
	protected Context ctx;
	private TrattaColorata tratta = null;
	
	public Elemento(Context globCtx, JSONObject jObj) {
		this.ctx = globCtx;
		try {
			this.setId(jObj.getInt("F_ID"));
			this.roadNumber 	= jObj.getString("F_ROADNUMBER");
			this.roadName 		= jObj.getString("F_ROADNAME");
			// The text "null" becomes 0; otherwise a decimal comma turns into a dot, e.g. "45,5"
			// gives 45.5f.
			float lat 			= (jObj.getString("F_YCOORD_DA").equals("null")) ? 0 : Float.parseFloat(jObj.getString("F_YCOORD_DA").replace(',','.'));
			float lon 			= (jObj.getString("F_XCOORD_DA").equals("null")) ? 0 : Float.parseFloat(jObj.getString("F_XCOORD_DA").replace(',','.'));
			this.setCoord(new LatLng(lat,lon));
			this.setIconName(jObj.getString("F_ICON"));
			// The "null" default makes a missing F_DIR and a null one both give an empty
			// direction.
			this.dir 			= (jObj.optString("F_DIR","null").equals("null")) ? "" : jObj.getString("F_DIR");
			this.dove 			= (jObj.getString("DOVE").equals("null")) ? "" : jObj.getString("DOVE");
			if (jObj.optString("F_LOCNAME_DA").equals("Park")) {
				this.breve 			= "";
			}
			// Parkings keep the empty text above; the others take F_TRADUZIONE_BREVE.
			else this.breve 			= (jObj.optString("F_TRADUZIONE_BREVE","null").equals("null")) ? "" : jObj.getString("F_TRADUZIONE_BREVE");
			if (!jObj.optString("COLORE", "null").equals("null")) {
				// The name comes from DIR_N, or from DIR_P when DIR_N is missing or null; a
				// segment is built only if the name is neither empty nor "null".
				String nomeTratta = jObj.optString("DIR_N", "null");
				if (nomeTratta.equals("null") ) {
					nomeTratta = jObj.optString("DIR_P");
				}
				if (nomeTratta.length()>0) {
					if (!nomeTratta.equals("null") ) {
						this.tratta = new TrattaColorata(nomeTratta);
					}
				}
			}
		} catch (JSONException | IOException e) {
			// A missing required key leaves later fields null; getTitle, getSnippet or isValid can
			// then throw. A segment whose KML can't be read is left out: the event shows without it.
			e.printStackTrace();
		}
	}
	
	public boolean hasTratta() {
		return tratta != null;
	}
	
	public TrattaColorata getTratta() {
		return tratta;
	}

	public void setTratta(Polyline bianca, Polyline colorata) {
		this.bianca = bianca;
		this.colorata = colorata;
	}
	
	public void delTratta() {
		// Needs setTratta to have run first, or this throws.
		this.bianca.remove();
		this.colorata.remove();
	}

	public LatLng getCoord() {
		return coord;
	}

	public void setCoord(LatLng coord) {
		this.coord = coord;
	}
	
	public String getIconName() {
		// E.g. icon "Cat_C" gives "traffico_cat_c"; Locale.ROOT keeps the lowercasing independent
		// of the device language.
		return "traffico_".concat(icon).toLowerCase(Locale.ROOT);
	}
	
	public int getIconId() {
		int i = ctx.getResources().getIdentifier(this.getIconName(), "drawable", ctx.getPackageName() );
		// 0 means no drawable has that name, so unknown icons fall back to traffico_generico.
		if (i == 0) {
			i = ctx.getResources().getIdentifier("traffico_generico", "drawable", ctx.getPackageName() );
		}
		return i;
	}

	public void setIconName(String icon) {
		this.icon = icon;
	}
	
	public String getTitle() {
		// A roadNumber of "null" is left out: "Name\nWhere" rather than "12 Name\nWhere".
		return (this.roadNumber.equals("null")) ? this.roadName + "\n" + this.dove : this.roadNumber +  " " + this.roadName + "\n" + this.dove;
	}
	
	public Spanned getSnippet() {
		String msg = "";
		if (dir.length()>0) {
			// The direction gets its own line; the text is parsed as HTML, so markup in breve is
			// rendered.
			msg = msg + this.dir + "<br>"; 
		}
		msg = msg + this.breve;
		return Html.fromHtml(msg);
	}

	public void setMarker(Marker mMark) {
		this.mMark = mMark;
	}
	
	public void delMarker() {
		this.mMark.remove();
	}

	public int getId() {
		return id;
	}
	
	public String getStrId() {
		return String.valueOf(id);
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isValid() {
		return !this.breve.equals("null");
	}

}
