/*
 * Describes one SQLite table as a name plus an ordered list of column name and type pairs, parsed
 * from a JSON array of two-element arrays. It builds the create statement with an autoincrement
 * _id key, recreates the table, and turns a JSON object into ContentValues for those columns.
 */
package com.alvozo.android.fieramilano;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class sqliteTable
{
  public static final String KEY_ROWID  = "_id";
  private String             tableName;

  private class kv
  {
    private String key   = "";
    private String value = "";

    public kv(String key1, String value1)
    {
      key   = key1;
      value = value1;
    }

    public String getKey()
    {
      return key;
    }

    public String getValue()
    {
      return value;
    }
  }

  private ArrayList<kv>       fields;

  public sqliteTable(String name, String fieldsJson)
  {
    JSONArray jd;

    this.tableName = name;
    this.fields = new ArrayList<kv>();
    // On a malformed entry the error is logged and parsing stops, keeping the columns read so far.
    try
    {
      jd = new JSONArray(fieldsJson);
      for(int i=0; i<jd.length(); i++)
      {
        fields.add(new kv(jd.getJSONArray(i).getString(0),
                          jd.getJSONArray(i).getString(1)));
      }
    }
    catch (Exception e)
    {
      Log.d("FieraMi: dbSqlite",
                 "Exception creating " + tableName + " (" + e.getMessage() + ").");
    }
  }
  
  public String getName()
  {
    return tableName;
  }

  /**
   * _id comes first, then the columns in order, e.g. columns a and b give [_id, a, b].
   */
  public String[] getFields()
  {
    String[] s = new String[fields.size()+1];
    s[0] = KEY_ROWID;
    for(int i=0; i<fields.size(); i++)
    {
      s[i+1] = fields.get(i).getKey();
    }
    return s;
  }
  
  public void fieldAdd(String fieldName, String fieldAttrs)
  {
    try
    {
      fields.add(new kv(fieldName, fieldAttrs));
    }
    catch (Exception e)
    {
      Log.d("FieraMi: dbSqlite",
          "Exception adding field to " + tableName + " (" + e.getMessage() + ").");
    }
  }

  /**
   * Fields [["a","text"]] on table t give: create table if not exists t(_id integer primary key
   * autoincrement, a text).
   */
  public String extractDDL()
  {
    String ddl = "create table if not exists " + tableName + "(" +
            KEY_ROWID + " integer primary key autoincrement";
    for(int i=0; i<fields.size(); i++)
    {
      ddl += ", " + fields.get(i).getKey() + " " +
          fields.get(i).getValue();
    }
    ddl += ")";
    return ddl;
  }

  public void creaTable(dbSqlite db)
  {
    // The drop runs first, so any existing rows are lost and the create always runs on an empty
    // schema.
    db.getDb().execSQL("drop table if exists "+tableName);
    String sql = extractDDL();
    db.getDb().execSQL(sql);
  }

  /**
   * optString gives an empty string for a missing key, so every column is put; _id is left out so
   * SQLite assigns it.
   */
  public ContentValues prepareInsert(JSONObject jObj)
  {
    ContentValues cv = new ContentValues();
    String key;
    String val;

    for(int i=0; i<fields.size(); i++)
    {
      key = fields.get(i).getKey();
      val = jObj.optString(key);
      cv.put(key,val);
    }
    return cv;
  }
}
