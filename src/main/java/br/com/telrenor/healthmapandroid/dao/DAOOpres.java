/*
 * Stores, edits, deletes and searches answer options in the opres table, keyed by cd_opres and
 * linked to a question by cd_quest. Each public method opens the database, works on it and closes
 * it again. find turns each row into an Opres object.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Opres;

import java.util.ArrayList;

public class DAOOpres extends DAOGeral {
    public static final String TAG = "DAOOpres";
    /**
     * find reads columns by name, so this order only fixes what the query selects and groups by.
     */
    private String[] allColumns = {"cd_opres", "cd_quest", "nm_opres", "vl_opres_ini_1", "vl_opres_ini_2",
            "vl_opres_fim_1", "vl_opres_fim_2", "nm_quest_alert", "st_opres", "no_opres_ordem"};

    public DAOOpres(Context context) {
        if (dbHelper == null) {
            dbHelper = new CDatabase(context);
        }
    }


    /**
     * Returns the new row id, 0 for a null argument and -1 on a caught exception. Only the id,
     * question and four value fields are written, and each is written only when non-empty.
     */
    public long add(Opres opres) {
        long lCdOpres = 0;

        if (opres == null) {
            lCdOpres = 0;
        } else {
            ContentValues values = new ContentValues();

            if (opres.getCd_opres() != null && !opres.getCd_opres().isEmpty()) {
                values.put("cd_opres", opres.getCd_opres());
            }

            if (opres.getCd_quest() != null && !opres.getCd_quest().isEmpty()) {
                values.put("cd_quest", opres.getCd_quest());
            }

            if (opres.getNm_opres() != null && !opres.getNm_opres().isEmpty()) {
                values.put("nm_opres", opres.getNm_opres());
            }

            if (opres.getVl_opres_ini_1() != null && !opres.getVl_opres_ini_1().isEmpty()) {
                values.put("vl_opres_ini_1", opres.getVl_opres_ini_1());
            }

            if (opres.getVl_opres_ini_2() != null && !opres.getVl_opres_ini_2().isEmpty()) {
                values.put("vl_opres_ini_2", opres.getVl_opres_ini_2());
            }

            if (opres.getVl_opres_fim_1() != null && !opres.getVl_opres_fim_1().isEmpty()) {
                values.put("vl_opres_fim_1", opres.getVl_opres_fim_1());
            }

            if (opres.getVl_opres_fim_2() != null && !opres.getVl_opres_fim_2().isEmpty()) {
                values.put("vl_opres_fim_2", opres.getVl_opres_fim_2());
            }

            try {
                open(true);
                lCdOpres = database.insert("opres", null, values);

            } catch (Exception e) {

                lCdOpres = -1;
                Util.treatException(e, TAG, "add", "");

            } finally {

                close();
            }

        }
        return lCdOpres;
    }

    /**
     * A blank code leaves where null, and SQLiteDatabase.delete then removes all rows. The return
     * is false only when an exception is caught, not when nothing matched.
     */
    public boolean delete(String pCdOpres) {
        boolean bRetorno = true;

        try {
            open(true);
            String where = null;
            String[] whereArgs = null;
            if (!Util.verifyNull(pCdOpres).isEmpty()) {
                where = "cd_opres" + " = ?";
                whereArgs = new String[]{pCdOpres};
            }

            database.delete("opres", where, whereArgs);

            close();

        } catch (Exception e) {
            close();

            Util.treatException(e, TAG, "delete", "");

            bRetorno = false;
        }
        return bRetorno;
    }

    /**
     * Each argument works in three ways: null leaves the column as it is, "" sets it to NULL
     * through putOrNull, and any other text stores that text. For example, nm_opres="" and
     * st_opres=null clears the name and keeps the status.
     */
    public boolean update(String cd_opres, String cd_quest, String nm_opres, String vl_opres_ini_1, String vl_opres_ini_2,
                          String vl_opres_fim_1, String vl_opres_fim_2, String nm_quest_alert, String st_opres, String no_opres_ordem) {

        boolean success = false;
        try {
            // Returns false before opening the database unless Util.verifyIntNull(cd_opres) yields
            // a positive number.
            if (Util.verifyIntNull(cd_opres) <= 0) {
                return false;
            }

            open(true);

            ContentValues values = new ContentValues();

            if (cd_quest != null) {
                putOrNull(values, "cd_quest", cd_quest);
            }

            if (nm_opres != null) {
                putOrNull(values, "nm_opres", nm_opres);
            }

            if (vl_opres_ini_1 != null) {
                putOrNull(values, "vl_opres_ini_1", vl_opres_ini_1);
            }

            if (vl_opres_ini_2 != null) {
                putOrNull(values, "vl_opres_ini_2", vl_opres_ini_2);
            }

            if (vl_opres_fim_1 != null) {
                putOrNull(values, "vl_opres_fim_1", vl_opres_fim_1);
            }

            if (vl_opres_fim_2 != null) {
                putOrNull(values, "vl_opres_fim_2", vl_opres_fim_2);
            }

            if (nm_quest_alert != null) {
                putOrNull(values, "nm_quest_alert", nm_quest_alert);
            }

            if (st_opres != null) {
                putOrNull(values, "st_opres", st_opres);
            }

            if (no_opres_ordem != null) {
                putOrNull(values, "no_opres_ordem", no_opres_ordem);
            }

            // If every optional argument is null, values is empty. Android's update then throws
            // IllegalArgumentException, and the catch returns false.
            database.update("opres", values, "cd_opres = ?", new String[]{cd_opres});

            close();

            // true means no exception was thrown, not that a row matched; the count returned by
            // update is ignored.
            success = true;

        } catch (Exception e) {
            success = false;
            close();

            Util.treatException(e, TAG, "update", "");
        }

        return success;
    }

    /**
     * value must be non-null; every caller checks for null before calling.
     */
    private void putOrNull(ContentValues values, String key, String value) {
        if (value.isEmpty()) {
            values.putNull(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * The filters are joined with "and". For example, cd_quest="5" with cd_opres="" gives
     * "cd_quest = ?" with args ["5"], and both set gives "cd_quest = ? and cd_opres = ?". With
     * neither set, where is "" and all rows are returned.
     */
    public ArrayList<Opres> find(String cd_quest, String cd_opres) {
        ArrayList<Opres> arr = new ArrayList<Opres>();

        // This open is outside the try, so a failure to open propagates instead of returning an
        // empty list.
        open(true);

        Cursor cursor = null;
        String where = "";
        ArrayList<String> whereArgs = new ArrayList<String>();

        if (cd_quest != null && !cd_quest.isEmpty()) {
            where += "cd_quest" + " = ?";
            whereArgs.add(cd_quest);
        }

        if (cd_opres != null && !cd_opres.isEmpty()) {
            if (!where.isEmpty()) {
                where += " and ";
            }

            where += "cd_opres = ?";
            whereArgs.add(cd_opres);
        }

        try {
            // Rows are grouped by the clause CDatabase.getGroupByColumns builds from the selected
            // columns.
            cursor = database.query("opres", allColumns, where, whereArgs.toArray(new String[0]),
                    CDatabase.getGroupByColumns(allColumns), null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Opres opres = new Opres();

                opres.setCd_opres(cursor.getString(cursor.getColumnIndex("cd_opres")));
                opres.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
                opres.setNm_opres(cursor.getString(cursor.getColumnIndex("nm_opres")));
                opres.setNm_quest_alert(cursor.getString(cursor.getColumnIndex("nm_quest_alert")));
                opres.setNo_opres_ordem(cursor.getString(cursor.getColumnIndex("no_opres_ordem")));
                opres.setSt_opres(cursor.getString(cursor.getColumnIndex("st_opres")));
                opres.setVl_opres_fim_1(cursor.getString(cursor.getColumnIndex("vl_opres_fim_1")));
                opres.setVl_opres_fim_2(cursor.getString(cursor.getColumnIndex("vl_opres_fim_2")));
                opres.setVl_opres_ini_1(cursor.getString(cursor.getColumnIndex("vl_opres_ini_1")));
                opres.setVl_opres_ini_2(cursor.getString(cursor.getColumnIndex("vl_opres_ini_2")));

                arr.add(opres);

                cursor.moveToNext();
            }

        } catch (Exception e) {
            // The list is still returned after an error, holding whatever rows were read before
            // the failure.
            Util.treatException(e, TAG, "find", "");
        } finally {
            closeCursor(cursor);
            close();
        }

        return arr;
    }
}
