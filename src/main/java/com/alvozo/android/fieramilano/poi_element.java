/*
 * Holds one point of interest built from a V_POI cursor row: map coordinates, a pin icon resolved
 * by drawable name, a title and an HTML description. poi_set uses position, distance and draw to
 * place and pick pins, and fumetto opens the detail screen.
 */
package com.alvozo.android.fieramilano;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Html;
import android.text.Spanned;
import android.util.FloatMath;
import android.util.Log;


public class poi_element
{
  private float    coord_x, coord_y;
  private String   title;
  private Spanned  descr;
  private Context  mContext;
  private Bitmap   spillo;
  private String   nomeIcona;
  private int      idIcona = 0;

  public poi_element (Context context, Cursor c)
  {
    mContext      = context;
    coord_x       = c.getInt(c.getColumnIndex("F_X"));
    coord_y       = c.getInt(c.getColumnIndex("F_Y"));
    nomeIcona     = c.getString(c.getColumnIndex("F_SPILLO"));
    // An empty F_SPILLO leaves spillo null, and poi_set then skips drawing this pin.
    if (nomeIcona.length() > 0)
    {
     // getIdentifier returns 0 when no drawable has that lowercased name, which also leaves spillo
     // null.
     idIcona = mContext.getResources().getIdentifier(nomeIcona.toLowerCase(),
                                                 "drawable", mContext.getPackageName());
      if (idIcona != 0)
        spillo = BitmapFactory.decodeResource(mContext.getResources(), idIcona);
    }
    title         = c.getString(c.getColumnIndex("F_NOME"));
    descr         = Html.fromHtml (c.getString(c.getColumnIndex("F_INFO"))+"<br>");
  }

  public Bitmap     getIcon() { return spillo; }
  
  /**
   * Fills and returns the caller's PointF, so poi_set can reuse one object for every pin.
   */
  public PointF position (PointF geo)
  {
    geo.x = coord_x;
    geo.y = coord_y;
    return geo;
  }
  
  /**
   * Euclidean distance, e.g. a touch 3 and 4 units away gives 5.
   */
  public float distance (PointF touch)
  {
    float x=(float)Math.pow(touch.x-coord_x,2);
    float y=(float)Math.pow(touch.y-coord_y,2);
            
    return FloatMath.sqrt(x+y);
  }

  public void draw (Canvas canvas, PointF coord)
  {
    // coord is the icon's top-left corner, already offset by poi_set.
    canvas.drawBitmap (spillo, coord.x, coord.y, null);
  }
  

  public void fumetto()
  {
    // Extras are keyed by the package name plus a suffix, and the receiving activity must use the
    // same keys.
    Intent i = new Intent(mContext, fumetto.class);
    String prefix = mContext.getPackageName();
    i.putExtra(prefix.concat(".dove"), title)
     .putExtra(prefix.concat(".cosa"), descr)
     .putExtra(prefix.concat(".icona"), idIcona);

    mContext.startActivity(i);
    Log.i("FieraMi",""+title+" "+descr);
  }

  public float getX() { return coord_x; }
  public float getY() { return coord_y; }
}
