/*
 * Keeps the nvlpr table as a single-row store. addUnique updates the existing row or inserts the
 * first one, and getNvlpr reads that row back into an Nvlpr object. Both methods open and close
 * the database on their own.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Nvlpr;

public class DAONvlpr extends DAOGeral {
    public static final String TAG = "DAONvlpr";
    private String[] allColumns = {"cd_nvlpr", "nm_nvlpr", "no_nvlpr_prctg", "img_nvlpr_url"};

    public DAONvlpr(Context context) {
        if (dbHelper == null)
            dbHelper = new CDatabase(context);
    }

    /**
     * Null or empty fields are left out of values, so an update leaves those columns unchanged.
     */
    public long addUnique(Nvlpr nvlpr) {
        long lCdNvl = 0;

        if (nvlpr == null) {
            lCdNvl = 0;
        } else {
            ContentValues values = new ContentValues();

            if(nvlpr.getCdNvlpr() != null && !nvlpr.getCdNvlpr().isEmpty()){
                values.put("cd_nvlpr", nvlpr.getCdNvlpr());
            }

            if(nvlpr.getNmNvlpr() != null && !nvlpr.getNmNvlpr().isEmpty()){
                values.put("nm_nvlpr", nvlpr.getNmNvlpr());
            }

            if(nvlpr.getImgNvlpr() != null && !nvlpr.getImgNvlpr().isEmpty()){
                values.put("img_nvlpr_url", nvlpr.getImgNvlpr());
            }

            if(nvlpr.getNoNvlprPorcentagem() != null && !nvlpr.getNoNvlprPorcentagem().isEmpty()){
                values.put("no_nvlpr_prctg", nvlpr.getNoNvlprPorcentagem());
            }

            try {


                // getNvlpr opens the database and closes it before returning, so open must be
                // called again here. Its exception from open is caught below.
                if(getNvlpr() != null) {
                    open(true);
                    // An empty where clause makes the update apply to every row. In this branch
                    // the return is the count of updated rows, not a row id as in the insert
                    // branch.
                    lCdNvl = database.update("nvlpr", values, "", null);
                } else {
                    open(true);
                    lCdNvl = database.insert("nvlpr", null, values);
                }

            } catch (Exception e) {
                // -1 marks failure; 0 means nvlpr was null.
                lCdNvl = -1;
                Util.treatException(e, TAG, "addUnique", "");
            } finally {
                close();
            }
        }

        return lCdNvl;
    }

    public Nvlpr getNvlpr() {
        Nvlpr nvlpr = null;
        Cursor cursor = null;

        // open sits outside the try, so a failure to open is thrown to the caller rather than
        // logged here.
        open(true);

        try {
            cursor = database.query("nvlpr", allColumns, null, null, null,null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                nvlpr = new Nvlpr();
                // Columns are looked up by name, so the order of allColumns does not matter here.
                nvlpr.setCdNvlpr(cursor.getString(cursor.getColumnIndex("cd_nvlpr")));
                nvlpr.setNmNvlpr(cursor.getString(cursor.getColumnIndex("nm_nvlpr")));
                nvlpr.setImgNvlpr(cursor.getString(cursor.getColumnIndex("img_nvlpr_url")));
                nvlpr.setNoNvlprPorcentagem(cursor.getString(cursor.getColumnIndex("no_nvlpr_prctg")));
            }
        } catch (Exception e) {
            String erro = "ERROR: DAOUser: getUser(): " + e.getMessage();
            System.err.println(erro);
        } finally {
            closeCursor(cursor);
            close();
        }

        return nvlpr;
    }

}
