/*
 * Reads and writes rows of a local SQLite table named "user" and maps them to User objects. update
 * builds a partial UPDATE from whichever arguments are non-null. addUnique either updates the
 * existing row of a requested type or inserts a new one, then reads the stored row back. getUser
 * and delete select rows by tp_user, and resetGeral hands the open database to the helper. Each
 * method calls open on the inherited database and closes it before returning; addUnique calls
 * getUser, which opens and closes on its own, before it opens its own connection.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.User;

public class DAOUser extends DAOGeral {

    /**
     * Column order matters: getUser and cursorToUser read indexes 0 to 18 by position, so index 2
     * (cd_user) is read with getInt and index 6 (id_user_loggd) feeds setID_USER_LOCKD. The last
     * four columns are looked up by name, so only those can be moved safely.
     */
    private String[] allColumns = {
            "ds_user_pass",
            "ds_user",
            "cd_user",
            "ds_user_email",
            "cd_wuuid",
            "ds_user_vlkey",
            "id_user_loggd",
            "no_user_tel_cel",
            "no_user_tel_com",
            "no_user_tel_res",
            "id_user_sexo",
            "no_user_cpf",
            "url_img",
            "tp_user",
            "st_user_cad",
            "ds_user_login",
            "dt_last_sync",
            "ds_user_regid",
            "dt_user_nasci",
            "config_url",
            "cd_empsa_clent",
            "id_empsa_tpcds",
            "ds_jwt"
    };

    /**
     * Creates a CDatabase only when the inherited dbHelper is still null, so a helper that already
     * exists is reused.
     */
    public DAOUser(Context context) {
        super();

        if(dbHelper==null) {
            dbHelper = new CDatabase(context);
        }
    }

    /**
     * Returns false for a non-positive key without touching the database. A null argument leaves
     * its column unchanged. The result is true once execSQL runs, and any exception closes the
     * database and yields false.
     */
    public boolean update(int pCD_USER, String pDS_USER_PASS, String pDS_USER, String pDS_USER_EMAIL,
                           String pCD_WUUID, String pDS_USER_VLKEY, String pID_USER_LOCKD, String pNO_USER_TEL_RES,
                           String pNO_USER_TEL_COM, String pNO_USER_TEL_CEL, String pID_USER_SEXO, String pNO_USER_CPF,
                           String pURL_IMG, String pDT_LAST_SYNC, String pDS_USER_REGID, String pDT_USER_NASCI, String pCD_EMPSA_CLENT,
                           String pID_EMPSA_TPCDS, String pDS_JWT ){
        boolean result = false;

        try {
            if (pCD_USER <= 0) {
                return false;
            }

            open(true);
            StringBuffer strUpd1 = new StringBuffer();
            StringBuffer strUpdAux = new StringBuffer();
            ArrayList<Object> args = new ArrayList<Object>();
            strUpd1.append(" UPDATE user SET ");

            // Each block adds a comma only when an assignment is already present, so passing only
            // an email and a token gives "ds_user_email = …,ds_jwt = …" with no leading comma. If
            // every optional argument is null, the SET list stays empty, SQLite rejects the
            // statement, and the catch returns false.
            if(pDS_USER_REGID != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_user_regid = " + Util.verifyInsertNull(pDS_USER_REGID, 0) );
            }
            if(pDS_USER_VLKEY != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_user_vlkey = " + Util.verifyInsertNull(pDS_USER_VLKEY, 0) );
            }
            if(pCD_WUUID != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "cd_wuuid = " + Util.verifyInsertNull(pCD_WUUID, 0) );
            }
            if(pDS_USER_PASS != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_user_pass = " + Util.verifyInsertNull(pDS_USER_PASS, 0) );
            }
            if(pDS_USER != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_user = " + Util.verifyInsertNull(pDS_USER, 0) );
            }
            if(pDS_USER_EMAIL != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_user_email = " + Util.verifyInsertNull(pDS_USER_EMAIL, 0) );
            }
            if(pID_USER_LOCKD != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                // The parameter named for a lock flag is written to the id_user_loggd column,
                // matching how getUser reads index 6 back.
                strUpdAux.append( "id_user_loggd = " + Util.verifyInsertNull(pID_USER_LOCKD, 0) );
            }
            if(pNO_USER_TEL_RES != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "no_user_tel_res = " + Util.verifyInsertNull(pNO_USER_TEL_RES, 0) );
            }
            if(pNO_USER_TEL_COM != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "no_user_tel_com = " + Util.verifyInsertNull(pNO_USER_TEL_COM, 0) );
            }
            if(pNO_USER_TEL_CEL != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "no_user_tel_cel = " + Util.verifyInsertNull(pNO_USER_TEL_CEL, 0) );
            }
            if(pID_USER_SEXO != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "id_user_sexo = " + Util.verifyInsertNull(pID_USER_SEXO, 0) );
            }
            // CPF and birth date are bound as ? placeholders, while the other values are inlined.
            // args must follow placeholder order, so this block has to stay before the birth-date
            // block.
            if(pNO_USER_CPF != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "no_user_cpf = ?" );
                args.add(pNO_USER_CPF);
            }
            if(pDT_USER_NASCI != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "dt_user_nasci = ?" );
                args.add(pDT_USER_NASCI);
            }
            if(pURL_IMG != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "url_img = " + Util.verifyInsertNull(pURL_IMG, 0) );
            }
            if(pDT_LAST_SYNC != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                // Unlike the other columns, this value gets single quotes added here around the
                // helper's result.
                strUpdAux.append( "dt_last_sync = '" + Util.verifyInsertNull(pDT_LAST_SYNC, 11) + "'" );
            }
            if(pCD_EMPSA_CLENT != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "cd_empsa_clent = " + Util.verifyInsertNull(pCD_EMPSA_CLENT, 1) );
            }
            if(pID_EMPSA_TPCDS != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "id_empsa_tpcds = " + Util.verifyInsertNull(pID_EMPSA_TPCDS, 0) );
            }
            if(pDS_JWT != null){
                if(strUpdAux.length() > 0) { strUpdAux.append(","); }
                strUpdAux.append( "ds_jwt = " + Util.verifyInsertNull(pDS_JWT, 0) );
            }

            strUpd1.append(strUpdAux);
            // pCD_USER is an int, so the key is concatenated as a numeric literal; a key of 42
            // gives " WHERE cd_user = 42".
            strUpd1.append( " WHERE cd_user = " + pCD_USER );

            // The args array lines up with the ? markers in the order they were appended: CPF
            // first, then birth date, whichever are present.
            database.execSQL(strUpd1.toString(), args.toArray());
            close();

            result = true;
        } catch (Exception ex) {
            close();
            result = false;
        }

        return result;
    }

    /**
     * A blank or null tpUserUpdate always inserts. "U" looks for an existing U row; any other
     * value looks for an A or C row. When a row is found, the update targets that row's stored
     * tp_user rather than pTP_USER. Returns the stored row as a User, or null if the write throws.
     */
    public User addUnique(String tpUserUpdate, String pDS_USER_PASS, String pDS_USER, String pDS_USER_EMAIL,
            String pCD_WUUID, String pDS_USER_VLKEY, String pID_USER_LOCKD, String pNO_USER_TEL_RES,
            String pNO_USER_TEL_COM, String pNO_USER_TEL_CEL, String pID_USER_SEXO, String pNO_USER_CPF,
            String pURL_IMG, String pTP_USER, String pST_USER_CAD, String pDS_USER_LOGIN, String pDT_LAST_SYNC,
            String pDS_USER_REGID, String pDT_USER_NASCI, String CONFIG_URL, String pCD_EMPSA_CLENT,
            String pID_EMPSA_TPCDS, String pDS_JWT){

        ContentValues values = new ContentValues();
        String where  = "";
        boolean isUpdate = false;

            /// --- Se informado o tipo, procura o usuário existente para atualizá-lo ---
            String tipo = Util.verifyNull(tpUserUpdate).trim();
            // getUser opens and closes the database itself, so this lookup must finish before the
            // open(true) further down.
            if( !tipo.isEmpty() ){
                User luser;
                if( tipo.equals("U") ){
                    luser = getUser("U");
                    if( luser != null ){
                        isUpdate = true;
                        where = "tp_user = " + Util.verifyInsertNull(luser.getTP_USER(), 0);
                    }
                }else {
                    luser = getUser("AC");
                    if( luser != null ){
                        isUpdate = true;
                        where = "tp_user = " + Util.verifyInsertNull(luser.getTP_USER(), 0);
                    }
                }
            }

            // A null argument leaves the column out of values. On update the stored value is kept,
            // and on insert the column gets its table default.
            if(pDS_USER_REGID != null){
                values.put("ds_user_regid", pDS_USER_REGID);
            }
            if(pDS_USER_LOGIN != null){
                values.put("ds_user_login", pDS_USER_LOGIN);
            }
            if(pST_USER_CAD != null){
                values.put("st_user_cad", pST_USER_CAD);
            }
            if(pTP_USER != null){
                values.put("tp_user", pTP_USER);
            }
            if(pDS_USER_PASS != null){
                values.put("ds_user_pass", pDS_USER_PASS);
            }
            if(pDS_USER != null){
                values.put("ds_user", pDS_USER);
            }
            if(pDS_USER_EMAIL != null){
                values.put("ds_user_email", pDS_USER_EMAIL.toLowerCase() );
            }
            // cd_wuuid is written only on insert, so updating an existing row never changes it.
            if(!isUpdate && pCD_WUUID != null){
                values.put("cd_wuuid", pCD_WUUID);
            }
            if(pDS_USER_VLKEY != null){
                values.put("ds_user_vlkey", pDS_USER_VLKEY);
            }
            if(pID_USER_LOCKD != null){
                values.put("id_user_loggd", pID_USER_LOCKD);
            }
            if(pNO_USER_TEL_RES != null){
                values.put("no_user_tel_res", pNO_USER_TEL_RES);
            }
            if(pNO_USER_TEL_COM != null){
                values.put("no_user_tel_com", pNO_USER_TEL_COM);
            }
            if(pNO_USER_TEL_CEL != null){
                values.put("no_user_tel_cel", pNO_USER_TEL_CEL);
            }
            if(pID_USER_SEXO != null){
                values.put("id_user_sexo", pID_USER_SEXO);
            }
            if(pNO_USER_CPF != null){
                values.put("no_user_cpf", pNO_USER_CPF);
            }
            if(pDT_LAST_SYNC != null){
                values.put("dt_last_sync", pDT_LAST_SYNC);
            }
        // These optional values are also skipped when empty, not only when null, unlike the plain
        // null checks above.
        if( !Util.verifyNull(pURL_IMG).isEmpty() ){
                values.put("url_img", pURL_IMG);
            }

        // The date is dropped when it is null, empty, the text "null" or the literal "01/01/1900".
        // So "15/03/1990" is stored, while "01/01/1900" leaves the column untouched.
        if( pDT_USER_NASCI != null && !pDT_USER_NASCI.isEmpty() && !pDT_USER_NASCI.equals("null") && !pDT_USER_NASCI.equals("01/01/1900"))
        {
            values.put("dt_user_nasci",pDT_USER_NASCI);
        }

        if (CONFIG_URL != null && !CONFIG_URL.isEmpty()) values.put("config_url", CONFIG_URL);

        if( !Util.verifyNull(pCD_EMPSA_CLENT).isEmpty() ){
                values.put("cd_empsa_clent", pCD_EMPSA_CLENT);
            }
        if( !Util.verifyNull(pID_EMPSA_TPCDS).isEmpty() ){
                values.put("id_empsa_tpcds", pID_EMPSA_TPCDS);
            }
        if(pDS_JWT != null){
            values.put("ds_jwt", pDS_JWT);
        }

        // After update this holds the affected row count, and after insert it holds the new row id
        // (SQLiteDatabase.insert returns -1 on failure).
        long insertId;

        try {
            ///-- Insere um registro caso não encontre
            open(true);

            if(isUpdate){
                // Every row matching the tp_user filter is updated, not just one.
                insertId = database.update("user", values, where, null);
            }else{
                insertId = database.insert("user", null, values);
            }

        } catch(Exception ex) {
            Log.e("DAOUser", ex.getMessage());
            ex.printStackTrace();
            close();
            return null;
        }

        // After an insert, the row is read back by cd_user equal to the returned row id. After an
        // update, the same tp_user filter is reused.
        if( !isUpdate ) {
            where = "cd_user = " + insertId;
        }

        ///--- Pega um cursor com o registro gravado
        Cursor cursor = database.query("user", allColumns, where, null, null, null, null);
        // If the query finds no row, the positional getString calls throw inside cursorToUser,
        // which then returns null. When several rows match, the first one is returned.
        cursor.moveToFirst();
        User user = cursorToUser(cursor);
        cursor.close();
        // This close pairs with the open(true) in the try. The catch path closes separately before
        // returning null.
        close();

        return user;
    }

    /**
     * "AC" deletes every row whose tp_user is A or C; any other value deletes exact matches. It
     * returns true even when nothing matched. A null tpUser throws at equals and ends in the
     * catch, which returns false.
     */
    public boolean delete( String tpUser ){
        try {
            ///-- Verifica o WHERE para exclusão
            String where;
            if(tpUser.equals("AC")){
                where = "(tp_user = " + Util.verifyInsertNull("A", 0)
                        + " OR tp_user = " + Util.verifyInsertNull("C", 0)
                        + " )";
            }else{
                where = "tp_user = " + Util.verifyInsertNull(tpUser, 0);
            }

            open(true);
            database.delete("user", where, null);
            close();
            return true;
        } catch (Exception ex) {
            close();
            System.err.println("ERROR: DAODevice: deleteAll(): " + ex.getMessage());
        }
        return false;
    }

    /**
     * A null or blank type leaves where null, so every row is selected. The loop builds a new User
     * for each row and keeps only the last one, so the result is the last matching row, or null
     * when none match. Unlike addUnique's read-back, it does not return the first row.
     */
    public User getUser(String tpUser) {
        open(true);
        Cursor cursor = null;
        User mus = null;
        String where = null;
        if( Util.verifyNull(tpUser).length() > 0 ) {
            if(tpUser.equals("AC")){
                where = "(tp_user = " + Util.verifyInsertNull( "A", 0 )
                        + " OR tp_user = " + Util.verifyInsertNull( "C", 0 )
                        + " )";
            }else{
                where = "tp_user = " + Util.verifyInsertNull( tpUser, 0 );
            }
        }

        try {
            // The query runs after the open at the top of the method, and the finally block closes
            // both the cursor and the database even after the return inside try.
            cursor = database.query("user", allColumns, where, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mus= new User();
                mus.setDS_USER_PASS(cursor.getString(0));
                mus.setDS_USER(cursor.getString(1));
                mus.setCD_USER(cursor.getInt(2));
                mus.setDS_USER_EMAIL(cursor.getString(3));
                mus.setCD_WUUID(cursor.getString(4));
                mus.setDS_USER_VLKEY(cursor.getString(5));
                mus.setID_USER_LOCKD(cursor.getString(6));
                mus.setNO_USER_TEL_CEL(cursor.getString(7));
                mus.setNO_USER_TEL_COM(cursor.getString(8));
                mus.setNO_USER_TEL_RES(cursor.getString(9));
                mus.setID_USER_SEXO(cursor.getString(10));
                mus.setNO_USER_CPF(cursor.getString(11));
                mus.setlURL_IMG(cursor.getString(12));
                mus.setTP_USER(cursor.getString(13));
                mus.setST_USER_CAD(cursor.getString(14));
                mus.setDS_USER_LOGIN(cursor.getString(15));
                mus.setDT_LAST_SYNC(cursor.getString(16));
                mus.setDS_USER_REGID(cursor.getString(17));
                mus.setDT_USER_NASCI(cursor.getString(18));
                // These four columns are looked up by name, so their position in allColumns can
                // change without breaking the read.
                mus.setlCONFIG_URL(cursor.getString(cursor.getColumnIndex("config_url")));
                mus.setCD_EMPSA_CLENT(cursor.getString(cursor.getColumnIndex("cd_empsa_clent")));
                mus.setID_EMPSA_TPCDS(cursor.getString(cursor.getColumnIndex("id_empsa_tpcds")));
                mus.setDS_JWT(cursor.getString(cursor.getColumnIndex("ds_jwt")));

                cursor.moveToNext();
            }
            return mus;

        } catch (Exception ex) {
            System.err.println("ERROR: DAOUser: getUser(): " + ex.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must position it first, as
     * addUnique does with moveToFirst. Any read error, such as an empty cursor, yields null
     * instead of throwing.
     */
    private User cursorToUser(Cursor cursor) {
        if (cursor == null) return null;
        try {
            User musuer = new User();
            musuer.setDS_USER_PASS(cursor.getString(0));
            musuer.setDS_USER(cursor.getString(1));
            musuer.setCD_USER(cursor.getInt(2));
            musuer.setDS_USER_EMAIL(cursor.getString(3));
            musuer.setCD_WUUID(cursor.getString(4));
            musuer.setDS_USER_VLKEY(cursor.getString(5));
            musuer.setID_USER_LOCKD(cursor.getString(6));
            musuer.setNO_USER_TEL_CEL(cursor.getString(7));
            musuer.setNO_USER_TEL_COM(cursor.getString(8));
            musuer.setNO_USER_TEL_RES(cursor.getString(9));
            musuer.setID_USER_SEXO(cursor.getString(10));
            musuer.setNO_USER_CPF(cursor.getString(11));
            musuer.setlURL_IMG(cursor.getString(12));
            musuer.setTP_USER(cursor.getString(13));
            musuer.setST_USER_CAD(cursor.getString(14));
            musuer.setDS_USER_LOGIN(cursor.getString(15));
            musuer.setDT_LAST_SYNC(cursor.getString(16));
            musuer.setDS_USER_REGID(cursor.getString(17));
            musuer.setDT_USER_NASCI(cursor.getString(18));
            musuer.setlCONFIG_URL(cursor.getString(cursor.getColumnIndex("config_url")));
            musuer.setCD_EMPSA_CLENT(cursor.getString(cursor.getColumnIndex("cd_empsa_clent")));
            musuer.setID_EMPSA_TPCDS(cursor.getString(cursor.getColumnIndex("id_empsa_tpcds")));
            musuer.setDS_JWT(cursor.getString(cursor.getColumnIndex("ds_jwt")));
            return musuer;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Opens with false instead of true, then passes the open database to the helper's resetGeral
     * and returns its answer. Any exception gives false, and finally closes the database in both
     * cases.
     */
    public boolean resetGeral(){
        boolean result = false;
        try {
            open(false);
            return dbHelper.resetGeral(database);
        } catch (Exception ex) {
            return result;
        } finally {
            close();
        }
    }
}
