/*
 * Keeps the visible pins, draws each one's icon scaled and shifted to the view's current zoom and
 * pan, and finds the pin closest to a touch within a radius that shrinks as zoom grows. draw
 * stores the scale and offset that translate then reads.
 */
package com.alvozo.android.fieramilano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;


public class poi_set
{
  private ArrayList<poi_element> lista_poi;
  private Context context;
  private float curX;
  private float curY;
  private float currentScale;

  


  public poi_set(Context context)
  {
    this.context = context;
    lista_poi    = new ArrayList<poi_element>();
  }
  
  public void clear()
  {
    lista_poi.clear();
  }

  public void add(poi_element poi)
  {
    lista_poi.add(poi);
  }


  /**
   * The radius is 30 screen pixels in bitmap units, e.g. scale 2 gives 15, a pin must be strictly
   * closer, and ties keep the earlier pin; returns null when none qualifies.
   */
  public poi_element nearest(float x, float y, float scale)
  {
    float z;
    Iterator<poi_element> i = lista_poi.iterator();
    poi_element pmin  = null;
    PointF      touch = new PointF(x, y);
    float       min   = 30/scale;

    while (i.hasNext())
    {
      poi_element p = i.next();
      z = p.distance(touch);
      if (z < min)
      {
        min     = z;
        pmin    = p;
      }
    }
    return pmin;
  }

  /**
   * Stores the view state before the loop because translate reads it from the fields.
   */
  public void draw(Canvas canvas, float cur_scale, float curx, float cury)
  {
    currentScale = cur_scale;
    curX         = curx;
    curY         = cury;
    Iterator<poi_element> i   = lista_poi.iterator();
    Bitmap      pin;
    PointF      geo = new PointF();
    PointF      coord = new PointF();
    poi_element p;
    
    while (i.hasNext())
    {
      p   = i.next();
      pin = p.getIcon();
      // Pins without an icon are skipped.
      if (pin != null)
      {
        geo = p.position(geo);
        coord = translate(canvas, geo, pin);
        p.draw(canvas, coord);
      }
    }

  }

  private PointF translate(Canvas canvas, PointF geo, Bitmap b)
  {
    PointF map = new PointF();
    // fixed pixel offset of the icon relative to the point
    int   w     = 7;
    int   h     = 25;
    float ratio = 1;
    
    // The fixed offset puts the icon's point on the spot: geo (100, 50), scale 2 and offset (10,
    // 0) give (203, 75); ratio 1 leaves the value unchanged.
    map.x = (geo.x*currentScale-w)*ratio;
    map.y = (geo.y*currentScale-h)*ratio;
    map.x += curX;
    map.y += curY;

    return map;
  }


}
