/*
 * Stores and reads rows of the multi_empsa table, each with a code, a name and a token. Every
 * method opens the database itself and closes it before returning, so callers never hold the
 * connection. Reads map only the first matching row into a MultiEmpsa object.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.MultiEmpsa;

public class DAOMultiEmpsa extends DAOGeral {
    public static final String TAG = "DAOMultiEmpsa";
    /**
     * The order matters: the getMultiEmpsa methods read columns by index 0, 1 and 2 in this order.
     */
    private String[] allColumns = {"cd_multi_empsa", "nm_multi_empsa", "ds_token"};

    public DAOMultiEmpsa(Context context) {
        if (dbHelper == null)
            dbHelper = new CDatabase(context);
    }

    /**
     * Returns the new row id, 0 when multiEmpsa is null (nothing is opened), or -1 when an
     * exception is caught.
     */
    public long add(MultiEmpsa multiEmpsa) {
        long lCdMultiEmpsa = 0;

        if (multiEmpsa == null) {
            lCdMultiEmpsa = 0;
        } else {
            ContentValues values = new ContentValues();

            values.put("cd_multi_empsa", multiEmpsa.getCdMultiEmpsa());

            values.put("nm_multi_empsa", multiEmpsa.getNmMultiEmpsa());


            values.put("ds_token", multiEmpsa.getDsToken());

            try {
                open(true);
                lCdMultiEmpsa = database.insert("multi_empsa", null, values);
            } catch (Exception e) {
                lCdMultiEmpsa = -1;
                Util.treatException(e, TAG, "add", "");
            } finally {
                // Runs only in the non-null branch, so a null argument never touches the database.
                close();
            }
        }

        return lCdMultiEmpsa;
    }

    /**
     * Returns false only when an exception is caught. A null or empty code leaves the where clause
     * empty, and SQLiteDatabase.delete then removes every row of the table.
     */
    public boolean delete(String cdMultiEmpsa) {
        boolean bRetorno = true;

        try {
            String where = "";
            String[] whereArgs = null;

            if (cdMultiEmpsa != null && !cdMultiEmpsa.isEmpty()) {
                where += "cd_multi_empsa" + " = ?";
                whereArgs = new String[]{cdMultiEmpsa};
            }

            open(true);

            database.delete("multi_empsa", where, whereArgs);

            close();
        } catch (Exception e) {
            close();

            Util.treatException(e, TAG, "delete", "");

            bRetorno = false;
        }

        return bRetorno;
    }

    /**
     * Queries the whole table with no filter and returns only the first row, or null when the
     * table is empty or the query fails.
     */
    public MultiEmpsa getMultiEmpsa() {
        MultiEmpsa multiEmpsa = null;
        Cursor cursor = null;

        try {
            open(true);

            cursor = database.query("multi_empsa", allColumns, null, null, null, null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                multiEmpsa = new MultiEmpsa();

                multiEmpsa.setCdMultiEmpsa(cursor.getString(0));
                multiEmpsa.setNmMultiEmpsa(cursor.getString(1));
                multiEmpsa.setDsToken(cursor.getString(2));
            }
        } catch (Exception e) {
            multiEmpsa = null;

            String erro = "ERROR: " + TAG + ": getEmpsa(): " + e.getMessage();
            System.err.println(erro);
        } finally {
            closeCursor(cursor);
            close();
        }


        return multiEmpsa;
    }

    /**
     * When both arguments pass the check, the second assignment wins, so cd_multi_empsa overrides
     * ds_token. With both blank, where stays null and the first row of the whole table is
     * returned.
     */
    public MultiEmpsa getMultiEmpsa(String dsToken, String cdMultiEmpsa) {
        MultiEmpsa multiEmpsa = null;
        Cursor cursor = null;

        try {
            String where = null;
            String[] whereArgs = null;
            // The filter is applied only when Util.verifyNull returns a non-empty string for the
            // argument.
            if (Util.verifyNull(dsToken).length() > 0) {
                where = "ds_token = ?";
                whereArgs = new String[]{dsToken};
            }
            if (Util.verifyNull(cdMultiEmpsa).length() > 0) {
                where = "cd_multi_empsa = ?";
                whereArgs = new String[]{cdMultiEmpsa};
            }


            open(true);

            cursor = database.query("multi_empsa", allColumns, where, whereArgs, null, null, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                multiEmpsa = new MultiEmpsa();

                multiEmpsa.setCdMultiEmpsa(cursor.getString(0));
                multiEmpsa.setNmMultiEmpsa(cursor.getString(1));
                multiEmpsa.setDsToken(cursor.getString(2));

                cursor.moveToNext();
            }
        } catch (Exception e) {
            multiEmpsa = null;

            String erro = "ERROR: " + TAG + ": getMultiEmpsa(): " + e.getMessage();
            System.err.println(erro);
        } finally {
            closeCursor(cursor);
            close();
        }


        return multiEmpsa;
    }

}
