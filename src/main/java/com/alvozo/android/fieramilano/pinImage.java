/*
 * Shows a zoomable map image with point-of-interest pins read from the V_POI view, filtered by the
 * disability and cid values of the global config. ricalcolaPoi rebuilds the pin set and a static
 * category list whose status decides which pins show, while onePoi narrows the set to a single id.
 * onDraw hands the current scale and offset to poi_set, and a finger lift maps the screen point
 * into bitmap coordinates and opens the nearest pin. The constructor calls ricalcolaPoi, so
 * listaPoi exists before any draw or touch.
 */
package com.alvozo.android.fieramilano;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;


public class pinImage extends ZoomableImageView
  {
  private Context    context;
  private poi_set    listaPoi;
  private boolean    visitatore;
  private Bitmap     bitmap;
  private static ArrayList<categoria> categorie;
  private String idPoi;

  /**
   * Linear search by caption: returns the index of the first matching category, or -1 when none
   * matches.
   */
  private int exists(String nome)
  {
    Iterator<categoria> iter   = categorie.iterator();
    int                 i      = 0;
    boolean             result = false;

    while (iter.hasNext())
    {
      if (nome.equals(iter.next().getCaption()))
      {
        result = true;
        break;
      }
      i++;
    }
    return (result ? i : -1);
  }

  public void ricalcolaPoi()
  {
    // categorie is static and is never cleared, so every instance shares it and a category keeps
    // its status across recalculations.
    if (categorie == null) categorie = new ArrayList<categoria>();

    // Only the first call finds listaPoi null and forces visitatore to true, so the constructor
    // starts in visitor mode and later setVisitatore values persist.
    if (listaPoi == null)
    {
      listaPoi = new poi_set(context);
      visitatore = true;
    }
    else listaPoi.clear();
    // An empty idPoi marks the full set, as opposed to the single pin loaded by onePoi.
    idPoi = "";
    categoria   cat;
    poi_element poi;

    String disab = FieraMilanoActivity.gc.getDisability();
    String cid   = FieraMilanoActivity.gc.getCid();

    String where = "(F_X <> 'null') and " +
                   "(F_Y <> 'null') and " +
                   "(F_IDDISAB=" + disab + ") and " +
                   "(F_CID=" + cid + ")";
    // Visitors never see rows flagged as exhibitor.
    if (visitatore) where += " and (F_ESPOSITORE=0)";
    // Rows come sorted by category.
    Cursor c     = dbModule.accessibile.getDb().query("V_POI", null,
                    where, null, null, null, "F_CATEGORIA", null);
    while (c.moveToNext())
    {
      String  catName = c.getString(c.getColumnIndex("F_CATEGORIA"));
      boolean visibile = c.getInt(c.getColumnIndex("F_VIS_INIZIO")) == 1;
      int i = exists(catName);
      // A new category takes its initial visibility from its first row; for a known one, the
      // stored status overrides F_VIS_INIZIO.
      if (i == -1)
      {
        cat = new categoria(catName);
        cat.setStatus(visibile);
        categorie.add(cat);
      }
      else visibile = categorie.get(i).getStatus();
      if (visibile)
      {
        poi = new poi_element(context, c);
        listaPoi.add(poi);
      }
    }
    c.close();
  }

  /**
   * Loads only the row with this id, with no category filtering, and returns the cursor already
   * past its last row and still open, so the caller holds it.
   */
  public Cursor onePoi(String id)
  {
    idPoi = id;
    if (listaPoi == null) listaPoi = new poi_set(context);
    else
    {
      listaPoi.clear();
    }


    String disab = FieraMilanoActivity.gc.getDisability();
    String cid   = FieraMilanoActivity.gc.getCid();

    String where = "(F_X <> 'null') and " +
                   "(F_Y <> 'null') and " +
                   "(F_IDDISAB=" + disab + ") and " +
                   "(F_CID=" + cid + ") and " +
                   "(F_ID=" + id + ")";

    Cursor c     = dbModule.accessibile.getDb().query("V_POI", null,
                    where, null, null, null, null, null);

    poi_element poi;
    while (c.moveToNext())
    {
      poi = new poi_element(context, c);
      listaPoi.add(poi);
    }



    return c;
  }

  public String getIdPoi() { return idPoi; }

  public pinImage(Context context)
  {
    super(context);
    this.context = context;
    ricalcolaPoi();
  }
  
  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    float mvals[] = new float[9];
    matrix.getValues(mvals);
    // currentScale, curX and curY come from the zoomable superclass.
    listaPoi.draw(canvas, currentScale, curX, curY);
  }

  @Override
  public void setBitmap(Bitmap bitmap1)
  {
    super.setBitmap(bitmap1);
    bitmap = bitmap1;
  }

  // shifts the view by fixed offsets around the given point
  public void resize(float x, float y)
  {
    float mvals[] = new float[9];
    matrix.getValues(mvals);
    // With scale 1 and zero translation, a point (10, 20) adds a translation of (-810, -438).
    matrix.postTranslate(mvals[Matrix.MTRANS_X] - (800 + x)   * mvals[Matrix.MSCALE_X],
                         mvals[Matrix.MTRANS_Y] - (418 + y) * mvals[Matrix.MSCALE_Y]);
    matrix.getValues(mvals);
    invalidate();
   }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_UP:
        float x      = event.getX();
        float y      = event.getY();
        float mvals[]= new float[] {1,0,0,0,1,0,0,0,0};
        float scalax, scaley;
        // Only a meta state exactly equal to ALT_ON takes the second branch.
        if (event.getMetaState() != KeyEvent.META_ALT_ON)
        {
          matrix.getValues(mvals);
          // Inverts the matrix, e.g. x 300, translation 100, scale 2 gives bitmap x 100.
          scalax=(x-mvals[Matrix.MTRANS_X])/mvals[Matrix.MSCALE_X];
          scaley=(y-mvals[Matrix.MTRANS_Y])/mvals[Matrix.MSCALE_Y];
        }
        else
        {
          resize(x, y);
          // mvals stays the identity here, so nearest below uses scale 1.
          scalax=x*3/2;
          scaley=y*3/2;
        }
        // Touches outside the bitmap open nothing.
        if (scalax < 0   || scalax > bitmap.getWidth()||
            scaley < 0   || scaley > bitmap.getHeight())
          break;
        poi_element vicino = listaPoi.nearest(scalax, scaley, mvals[Matrix.MSCALE_X]);
        if (vicino != null) vicino.fumetto();
    }
    // Every event is reported as consumed.
    return true;
  }

  public static ArrayList<categoria> getCategorie()
  {
    return categorie;
  }

  /**
   * Recalculates at once so the exhibitor filter takes effect.
   */
  public void setVisitatore(boolean value)
  {
    visitatore = value;
    ricalcolaPoi();
  }
}
