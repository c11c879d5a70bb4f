package com.alvozo.android.fieramilano;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inizializza un database con l'elenco delle classi sqliteTable da creare
 * Semplifica la gestione dei metodi
 */
public class dbSqlite extends SQLiteOpenHelper {
    private static final String TAG = "FieraMi: dbSqlite";
    private SQLiteDatabase mDb;
    private Context mCtx;
    private String dbName;
    private ArrayList<sqliteTable> tables;

    /**
     * Both callbacks are empty because open() opens the file directly and never calls
     * getWritableDatabase(). The helper's create and version handling does not run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Anche oggi hai perso tempo a chiamare la onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Anche oggi hai perso tempo a chiamare la onUpgrade");
    }

    /**
     * Restituisce il database aperto
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDb() {
        return mDb;
    }

    public dbSqlite (Context ctx, String nome, ArrayList<sqliteTable> tabs) {
        super(ctx, nome, null, 1);
        mCtx = ctx;
        dbName = nome;
        tables = tabs;
    }

    /**
     * Apre connessione al database
     * @throws SQLException if the database could be neither opened or created
     */
    public void open() throws SQLException {
        // This resolves to the same folder that dbModule.startDb() creates. The file itself is
        // created on the first open.
        File dbPathFile = mCtx.getDatabasePath(dbName);
        Log.i(TAG, "Opening DataBase " + dbPathFile.getAbsolutePath());
        // The two flags use separate bits, so adding them gives the same result as combining them
        // with |.
        mDb = SQLiteDatabase.openDatabase(dbPathFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE +
                SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * chiude la connessione
     */
    @Override
    public void close() {
        // This closes only the connection made by open(), so open() must have been called first.
        mDb.close();
    }

    /**
     * Scopro se ho zero righe nella tabella.
     * @return boolean isEmpty
     */
    public boolean isEmpty(sqliteTable tab) {
        String q = "select count(*) f_quanti from " + tab.getName();
        SQLiteStatement s = mDb.compileStatement(q);
        long cont = s.simpleQueryForLong();
        s.close();
        // Returns true when the count is zero.
        return (cont <= 0);
    }

    /**
     * Every table gets "_id integer primary key autoincrement" first, then the pairs in order.
     * Example: T with [["F_ID","INTEGER"]] gives "create table if not exists T(_id integer primary
     * key autoincrement, F_ID INTEGER)". A malformed definition returns "".
     */
    public String extractDDL(String tabName, String fieldsJson) {
        // Because of "if not exists", a table that already exists keeps its old columns when a
        // definition changes.
        String ret = "create table if not exists " + tabName + "(_id integer primary key autoincrement";
        try {
            JSONArray jArr = new JSONArray(fieldsJson);
            for (int i = 0; i < jArr.length(); i++) {
                String nomeCol = jArr.getJSONArray(i).getString(0);
                String tipoCol = jArr.getJSONArray(i).getString(1);
                ret += ", " + nomeCol + " " + tipoCol;
            }
        } catch (Exception e) {
            Log.e("FieraMi", "Exception creating table " + tabName + " (" + e.getMessage() + ").");
            return "";
        }
        ret += ")";
        return ret;
    }

    /**
     * Insert a record into the database given a dataset.
     */
    public long insert(sqliteTable tab, JSONObject dataset) {
        ContentValues initialValues = tab.prepareInsert(dataset);
        // Returns the new row id, or -1 when SQLite rejects the row.
        return mDb.insert(tab.getName(), null, initialValues);
    }

    /**
     * Delete the record with the given rowId
     * @param rowId id of record to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(sqliteTable tab, long rowId) {
        return mDb.delete(tab.getName(), "_id=" + rowId, null) > 0;
    }

    /**
     * Delete with where clause
     * @return true if at least one row was deleted
     */
    public boolean delete(sqliteTable tab, String where) {
        boolean ok = false;
        try {
            // Zero deleted rows and an exception both return false, so false does not by itself
            // mean an error.
            int nrows = mDb.delete(tab.getName(), where, null);
            if (nrows > 0) ok = true;
        } catch (Exception e) {
            Log.e(TAG, "Deleting table " + tab.getName() + " " + e.getMessage());
        }
        return ok;
    }

    /**
     * Return a Cursor over the list of all records in table
     * @return Cursor over all records
     */
    public Cursor fetchAll(sqliteTable tab, String order) {
        return mDb.query(tab.getName(), tab.getFields(), null, null, null, null, order);
    }

    /**
     * Return a Cursor positioned at the records that matches the given rowId
     *
     * @param rowId id of records to retrieve
     * @return Cursor positioned to matching record, if found
     */
    public Cursor fetch(sqliteTable tab, long rowId) throws SQLException {
        // Every fetch variant queries with distinct set to true, so identical rows come back only
        // once. The cursor is returned on its first row; use isAfterLast() to detect an empty
        // result.
        Cursor mCursor =
                mDb.query(true, tab.getName(), tab.getFields(), "_id=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch(sqliteTable tab, String where) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab.getName(), tab.getFields(), where, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch(sqliteTable tab, String where, String order) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab.getName(), tab.getFields(), where, null,
                        null, null, order, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch(sqliteTable tab, String[] columns, String where) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab.getName(), columns, where, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch(sqliteTable tab, String[] columns, String where, String order) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab.getName(), columns, where, null,
                        null, null, order, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Same of others, but with table name paramenter
     */
    public Cursor fetch(String tab, String[] columns, String where) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab, columns, where, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch(String tab, String[] columns, String where, String order) throws SQLException {
        Cursor mCursor =
                mDb.query(true, tab, columns, where, null,
                        null, null, order, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Update the record with the given rowId using the values of the dataset
     */
    public boolean update(sqliteTable tab, long rowId, JSONObject dataset) {
        ContentValues args = tab.prepareInsert(dataset);
        return mDb.update(tab.getName(), args, "_id=" + rowId, null) > 0;
    }

    public boolean update(sqliteTable tab, String where, ContentValues args) {
        // The where string is used as given. The result is true only when at least one row
        // changed.
        return mDb.update(tab.getName(), args, where, null) > 0;
    }
}
