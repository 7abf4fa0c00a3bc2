/*
 * Stores questionnaire rows and their answers in the local SQLite database behind DAOGeral, using
 * the tables qtnro and plano_acao. The qtnro table holds question and response-option columns on
 * the same row, filled one row at a time by add or in bulk from a Gson array by addListQtnro. Read
 * methods rebuild Qtnro or PlanoAcao objects from it, grouping away repeated option rows where
 * only the question is needed. Answers are written to, searched in and deleted from plano_acao,
 * and getQuestObgtr joins both tables to find required questions still unanswered. Every method
 * calls open(true) before touching the shared database field and close() afterwards, mostly in a
 * finally block.
 */
package br.com.telrenor.healthmapandroid.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.Empsa;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;
import br.com.telrenor.healthmapandroid.neg.Qtnro;
import br.com.telrenor.healthmapandroid.neg.QuestBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DAOQtnro extends DAOGeral {
    public final static String TAG = "DAOQtnro";
    /**
     * Column list read by findTpQuest; it names every qtnro column that add can write, but not
     * st_opres.
     */
    private String[] allColumns = { "cd_qtnro","cd_empsa","cd_gpqst","no_gpqst_ordem", "no_qtqtr_ordem","cd_quest",
            "st_quest","nm_quest","nm_quest_img","ds_quest_formu","tp_quest","cd_opres",
            "nm_opres","nm_opres_img","no_opres_ordem","vl_opres_ini_1", "id_qtqtr_obgtr"};

    /**
     * Question-level columns used by getQtnro; they match its groupBy list, so each selected
     * column is also a grouping key.
     */
    private String[] allColumnsAux = { "cd_qtnro","cd_gpqst", "no_gpqst_ordem", "id_qtqtr_obgtr", "cd_quest",
            "st_quest", "nm_quest", "nm_quest_img", "ds_quest_formu", "tp_quest", "no_qtqtr_ordem", "cd_empsa" };

    /**
     * Option-level columns read by findQtnroOpres and findQtnroOpresValue, including st_opres,
     * which only addListQtnro writes.
     */
    private String[] allColumnsOpres = { "cd_opres", "nm_opres", "nm_opres_img", "no_opres_ordem", "vl_opres_ini_1", "st_opres" };


    /**
     * Reuses an existing dbHelper and creates a CDatabase from the given context only when none is
     * set yet.
     */
    public DAOQtnro(Context context) {
        // Construtor mudar dbHelper de acordo com o DAO.
        if (dbHelper == null)
            dbHelper = new CDatabase(context);
    }

    /**
     * Inserts one qtnro row and returns the row id from SQLiteDatabase.insert, 0 when qtnro is
     * null, or -1 when an exception is caught; insert itself can also return -1.
     */
    public long add(Qtnro qtnro) {
        long resultado = 0;
        if (qtnro == null) {
            resultado = 0;
        } else {
            // Only fields that are non-null and non-empty are put, so blank fields are left out of
            // the insert and keep the column default.
            ContentValues values = new ContentValues();
            if (qtnro.getCd_qtnro() != null && !qtnro.getCd_qtnro().isEmpty())
                values.put("cd_qtnro", qtnro.getCd_qtnro());

            if (qtnro.getCd_empsa() != null && !qtnro.getCd_empsa().isEmpty())
                values.put("cd_empsa", qtnro.getCd_empsa());

            if (qtnro.getCd_gpqst() != null && !qtnro.getCd_gpqst().isEmpty())
                values.put("cd_gpqst", qtnro.getCd_gpqst());

            if (qtnro.getNo_gpqst_ordem() != null && !qtnro.getNo_gpqst_ordem().isEmpty())
                values.put("no_gpqst_ordem", qtnro.getNo_gpqst_ordem());

            if (qtnro.getNo_qtqtr_ordem() != null && !qtnro.getNo_qtqtr_ordem().isEmpty())
                values.put("no_qtqtr_ordem", qtnro.getNo_qtqtr_ordem());

            if (qtnro.getSt_quest() != null && !qtnro.getSt_quest().isEmpty())
                values.put("st_quest", qtnro.getSt_quest());

            if (qtnro.getCd_quest() != null && !qtnro.getCd_quest().isEmpty())
                values.put("cd_quest", qtnro.getCd_quest());

            if (qtnro.getNm_quest() != null && !qtnro.getNm_quest().isEmpty())
                values.put("nm_quest", qtnro.getNm_quest());

            if (qtnro.getNm_quest_img() != null && !qtnro.getNm_quest_img().isEmpty())
                values.put("nm_quest_img", qtnro.getNm_quest_img());

            if (qtnro.getDs_quest_formu() != null && !qtnro.getDs_quest_formu().isEmpty())
                values.put("ds_quest_formu", qtnro.getDs_quest_formu());

            if (qtnro.getTp_quest() != null && !qtnro.getTp_quest().isEmpty())
                values.put("tp_quest", qtnro.getTp_quest());

            if (qtnro.getCd_opres() != null && !qtnro.getCd_opres().isEmpty())
                values.put("cd_opres", qtnro.getCd_opres());

            if (qtnro.getNm_opres() != null && !qtnro.getNm_opres().isEmpty())
                values.put("nm_opres", qtnro.getNm_opres());

            if (qtnro.getNm_opres_img() != null && !qtnro.getNm_opres_img().isEmpty())
                values.put("nm_opres_img", qtnro.getNm_opres_img());

            if (qtnro.getNo_opres_ordem() != null && !qtnro.getNo_opres_ordem().isEmpty())
                values.put("no_opres_ordem", qtnro.getNo_opres_ordem());

            if (qtnro.getVl_opres_ini_1() != null && !qtnro.getVl_opres_ini_1().isEmpty())
                values.put("vl_opres_ini_1", qtnro.getVl_opres_ini_1());

            if (qtnro.getId_qtqtr_obgtr() != null && !qtnro.getId_qtqtr_obgtr().isEmpty())
                values.put("id_qtqtr_obgtr", qtnro.getId_qtqtr_obgtr());

            // open must run before database is used; close sits in finally so the connection is
            // released on success and failure alike.
            try {
                open(true);
                resultado = database.insert("qtnro", null, values);
            } catch (Exception e) {
                resultado = -1;
                Util.treatException(e, TAG, "add", "");
            } finally {
                close();
            }
        }
        return resultado;
    }

    /**
     * Inserts one qtnro row per JSON object in jArr, inside a single open/close, and calls
     * Empsa.update once for each run of consecutive objects sharing a cdEmpsa. Returns 1 when the
     * loop ends, even for a null or empty jArr, 0 for a null qtnro, and -1 when an exception is
     * caught; the qtnro argument is otherwise unused and insert results are ignored.
     */
    public long addListQtnro(Context context, Qtnro qtnro, JsonArray jArr) {
        long resultado = 0;
        String cdEmpsa = "";
        if (qtnro == null) {
            resultado = 0;
        } else {
            try {
                // The connection is opened once for the whole batch rather than once per element.
                open(true);
                if (jArr != null) {
                    for (JsonElement getJson : jArr) {
                        ContentValues values = new ContentValues();
                        JsonObject jObj = getJson.getAsJsonObject();

                        // Fires when cdEmpsa changes from one element to the next, updating the
                        // previous code. For elements with cdEmpsa A, A, B: the first sets A, the
                        // second matches, the third calls update for A and then sets B; the update
                        // for B runs after the loop.
                        if (!cdEmpsa.equals("") && !jObj.get("cdEmpsa").getAsString().equals(cdEmpsa)) {
                            Empsa empsa = new Empsa();
                            empsa.update(context, cdEmpsa, "", "S");
                        }

                        // Every element must have a cdEmpsa; Gson's get returns null for an absent
                        // member, so getAsString then throws and the catch returns -1.
                        cdEmpsa = jObj.get("cdEmpsa").getAsString();

                        // Each field is copied only when present and non-empty after
                        // Util.verifyNull; the JSON keys are camelCase forms of the column names.
                        if (!Util.verifyNull(jObj.get("cdQtnro").getAsString()).equals(""))
                            values.put("cd_qtnro", jObj.get("cdQtnro").getAsString());

                        if (!Util.verifyNull(jObj.get("cdEmpsa").getAsString()).equals(""))
                            values.put("cd_empsa", jObj.get("cdEmpsa").getAsString());

                        if (!Util.verifyNull(jObj.get("cdGpqst").getAsString()).equals(""))
                            values.put("cd_gpqst", jObj.get("cdGpqst").getAsString());

                        if (!Util.verifyNull(jObj.get("noGpqstOrdem").getAsString()).equals(""))
                            values.put("no_gpqst_ordem", jObj.get("noGpqstOrdem").getAsString());

                        if (!Util.verifyNull(jObj.get("noQtqtrOrdem").getAsString()).equals(""))
                            values.put("no_qtqtr_ordem", jObj.get("noQtqtrOrdem").getAsString());

                        if (!Util.verifyNull(jObj.get("cdQuest").getAsString()).equals(""))
                            values.put("cd_quest", jObj.get("cdQuest").getAsString());

                        if (!Util.verifyNull(jObj.get("stQuest").getAsString()).equals(""))
                            values.put("st_quest", jObj.get("stQuest").getAsString());

                        if (!Util.verifyNull(jObj.get("nmQuest").getAsString()).equals(""))
                            values.put("nm_quest", jObj.get("nmQuest").getAsString());

                        // The base64 image is decoded and written to a file through
                        // Util.saveImage, named "M_QUEST_" plus the question code; the value
                        // saveImage returns is stored instead of the image data.
                        if (!Util.verifyNull(jObj.get("imgQuest").getAsString()).equals("")) {
                            values.put("nm_quest_img", Util.saveImage(context,
                                    Util.decodeBase64(Util.verifyNull(jObj.get("imgQuest").getAsString())),
                                    "M_QUEST_" + Util.verifyNull(jObj.get("cdQuest").getAsString()), "", 100, 0, 0));
                        }

                        if (!Util.verifyNull(jObj.get("dsQuestFormu").getAsString()).equals(""))
                            values.put("ds_quest_formu", jObj.get("dsQuestFormu").getAsString());

                        if (!Util.verifyNull(jObj.get("tpQuest").getAsString()).equals(""))
                            values.put("tp_quest", jObj.get("tpQuest").getAsString());

                        if (!Util.verifyNull(jObj.get("cdOpres").getAsString()).equals(""))
                            values.put("cd_opres", jObj.get("cdOpres").getAsString());

                        if (!Util.verifyNull(jObj.get("nmOpres").getAsString()).equals(""))
                            values.put("nm_opres", jObj.get("nmOpres").getAsString());

                        // Same as the question image, but the file name uses the "M_OPRES_" prefix
                        // and the option code.
                        if (!Util.verifyNull(jObj.get("imgOpres").getAsString()).equals("")) {
                            values.put("nm_opres_img", Util.saveImage(context,
                                    Util.decodeBase64(Util.verifyNull(jObj.get("imgOpres").getAsString())),
                                    "M_OPRES_" + Util.verifyNull(jObj.get("cdOpres").getAsString()), "", 100, 0, 0));
                        }

                        if (!Util.verifyNull(jObj.get("noOpresOrdem").getAsString()).equals(""))
                            values.put("no_opres_ordem", jObj.get("noOpresOrdem").getAsString());

                        if (!Util.verifyNull(jObj.get("vlOpresIni1").getAsString()).equals(""))
                            values.put("vl_opres_ini_1", jObj.get("vlOpresIni1").getAsString());

                        if (!Util.verifyNull(jObj.get("idQtqtrObgtr").getAsString()).equals(""))
                            values.put("id_qtqtr_obgtr", jObj.get("idQtqtrObgtr").getAsString());

                        if (!Util.verifyNull(jObj.get("idQtqtrObgtr").getAsString()).equals(""))
                            values.put("id_qtqtr_obgtr", jObj.get("idQtqtrObgtr").getAsString());

						// st_opres exists only in this path; add never writes it, and
						// findQtnroOpres is the only reader.
						if (!Util.verifyNull(jObj.get("stOpres").getAsString()).equals(""))
							values.put("st_opres", jObj.get("stOpres").getAsString());

                        // The insert's return value is ignored, so a rejected row does not stop
                        // the loop or change the result.
                        database.insert("qtnro", null, values);
                    }

                    // Updates the last company seen, since the in-loop check only fires on a
                    // change to a new code.
                    if (!cdEmpsa.equals("")) {
                        Empsa empsa = new Empsa();
                        empsa.update(context, cdEmpsa, "", "S");
                    }
                }
                resultado = 1;
            } catch (Exception e) {
                resultado = -1;
                Util.treatException(e, TAG, "addListQtnro", "");
            } finally {
                close();
            }
        }
        return resultado;
    }

    /**
     * Deletes qtnro rows for one questionnaire code and returns false only when an exception is
     * caught.
     */
    public boolean delete(String cdQtnro) {
        boolean ret = true;
        try {
            String where = "";
            ArrayList<String> args = new ArrayList<String>();

            // With a null or empty cdQtnro the where clause stays empty, and SQLiteDatabase.delete
            // with an empty clause removes every row of qtnro.
            if (cdQtnro != null && !cdQtnro.isEmpty()) {
                where = where + "cd_qtnro = ?";
                args.add(cdQtnro);
            }

            open(true);
            database.delete("qtnro", where, args.toArray(new String[0]));
            close();
        } catch (Exception e) {
            // close is repeated here because there is no finally, so a failed delete would
            // otherwise leave the connection open.
            close();
            Util.treatException(e, TAG, "delete", "");
            ret = false;
        }
        return ret;
    }

    /**
     * Returns one Qtnro per distinct question, in group order and then question order, optionally
     * limited to one company.
     */
    public ArrayList<Qtnro> getQtnro(String cdEmpsa) {
        // open is outside the try, so an exception from it reaches the caller instead of being
        // caught below.
        open(true);
        ArrayList<Qtnro> arr = new ArrayList<Qtnro>();
        Cursor cursor = null;
        String where = null;
        String[] whereArgs = null;

        // Option columns are left out of the grouping, so the several option rows of one question
        // collapse into one result row.
        String groupBy = "cd_qtnro,cd_gpqst,no_gpqst_ordem,id_qtqtr_obgtr,cd_quest,st_quest,nm_quest,nm_quest_img,ds_quest_formu,tp_quest,no_qtqtr_ordem,cd_empsa";
        String orderBy = "no_gpqst_ordem,no_qtqtr_ordem";

        // A null or empty cdEmpsa leaves where null and the query spans all companies.
        if (Util.verifyNull(cdEmpsa).length() > 0) {
            where = "cd_empsa = ?";
            whereArgs = new String[] { cdEmpsa };
        }

        try {
            cursor = database.query("qtnro",
                    allColumnsAux, where, whereArgs, groupBy, null, orderBy);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Qtnro t = new Qtnro();
                t.setCd_qtnro(cursor.getString(cursor.getColumnIndex("cd_qtnro")));
                t.setCd_gpqst(cursor.getString(cursor.getColumnIndex("cd_gpqst")));
                t.setId_qtqtr_obgtr(cursor.getString(cursor.getColumnIndex("id_qtqtr_obgtr")));
                t.setNo_gpqst_ordem(cursor.getString(cursor.getColumnIndex("no_gpqst_ordem")));
                t.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
                t.setNm_quest(cursor.getString(cursor.getColumnIndex("nm_quest")));
                t.setSt_quest(cursor.getString(cursor.getColumnIndex("st_quest")));
                t.setNm_quest_img(cursor.getString(cursor.getColumnIndex("nm_quest_img")));
                t.setDs_quest_formu(cursor.getString(cursor.getColumnIndex("ds_quest_formu")));
                t.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
                t.setNo_qtqtr_ordem(cursor.getString(cursor.getColumnIndex("no_qtqtr_ordem")));
                t.setCd_empsa(cursor.getString(cursor.getColumnIndex("cd_empsa")));
                arr.add(t);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            System.err.println("ERROR: DAOEmpsa: getEmpsa(): " + e.getMessage());
        } finally {
            closeCursor(cursor);
            close();
        }
        return arr;
    }

    /**
     * Lists the response options of one question, optionally for one company, sorted by
     * no_opres_ordem. Returns null when cdQuest is empty or a query error is caught, and an empty
     * list when nothing matches.
     */
    public ArrayList<PlanoAcao.OpresItem> findQtnroOpres(String cdQuest, String cdEmpsa) {
        ArrayList<PlanoAcao.OpresItem> arr = null;
        Cursor cursor = null;
        String where = "";

        // cdQuest must be non-null; isEmpty is called on it before any null check.
        if (!cdQuest.isEmpty()) {
            arr = new ArrayList<PlanoAcao.OpresItem>();
            ArrayList<String> args = new ArrayList<String>();

            open(true);

            if (cdQuest != null && !cdQuest.isEmpty()) {
                where = where + "cd_quest = ?";
                args.add(cdQuest);
            }

            // The company filter is appended with AND only when the question filter already
            // exists.
            if (cdEmpsa != null && !cdEmpsa.isEmpty()) {
                if (!where.equals(""))
                    where = where + " AND ";
                where = where + "cd_empsa = ?";
                args.add(cdEmpsa);
            }

            // OpresItem is an inner class of PlanoAcao, so this instance is needed to create each
            // item with pa.new.
            PlanoAcao pa = new PlanoAcao();

            try {
                cursor = database.query("qtnro", allColumnsOpres, where, args.toArray(new String[0]), null, null, "no_opres_ordem");
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    PlanoAcao.OpresItem opres = pa.new OpresItem();
                    opres.setCdOpres(cursor.getString(cursor.getColumnIndex("cd_opres")));
                    opres.setNmOpres(cursor.getString(cursor.getColumnIndex("nm_opres")));
                    opres.setNoOpresOrdem(cursor.getString(cursor.getColumnIndex("no_opres_ordem")));
                    opres.setNmOpresImg(cursor.getString(cursor.getColumnIndex("nm_opres_img")));
					opres.setStOpres(cursor.getString(cursor.getColumnIndex("st_opres")));
                    arr.add(opres);
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                // The partial list is thrown away on error so callers see null instead of
                // incomplete options.
                arr = null;
                Util.treatException(e, TAG, "findQtnroOpres", "");
            } finally {
                closeCursor(cursor);
                close();
            }
        }
        return arr;
    }

    /**
     * Returns option rows of one question, narrowed to one option code when cdOpres is given, with
     * each option's vl_opres_ini_1 value. Null when cdQuest is empty or an error is caught.
     */
    public ArrayList<Qtnro> findQtnroOpresValue(String cdQuest, String cdOpres) {
        ArrayList<Qtnro> arr = null;
        Cursor cursor = null;
        String where = "";

        // As in findQtnroOpres, cdQuest must be non-null because isEmpty is called on it first.
        if (!cdQuest.isEmpty()) {
            arr = new ArrayList<Qtnro>();
            ArrayList<String> args = new ArrayList<String>();
            open(true);

            where = "cd_quest = ?";
            args.add(cdQuest);

            if (cdOpres != null && !cdOpres.isEmpty()) {
                where = where + " AND cd_opres = ?";
                args.add(cdOpres);
            }

            try {
                cursor = database.query("qtnro", allColumnsOpres, where, args.toArray(new String[0]), null, null, "no_opres_ordem");
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Qtnro qtnro = new Qtnro();
                    qtnro.setCd_opres(cursor.getString(cursor.getColumnIndex("cd_opres")));
                    qtnro.setNm_opres(cursor.getString(cursor.getColumnIndex("nm_opres")));
                    qtnro.setNo_opres_ordem(cursor.getString(cursor.getColumnIndex("no_opres_ordem")));
                    qtnro.setNm_opres_img(cursor.getString(cursor.getColumnIndex("nm_opres_img")));
                    qtnro.setVl_opres_ini_1(cursor.getString(cursor.getColumnIndex("vl_opres_ini_1")));
                    arr.add(qtnro);
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                arr = null;
                Util.treatException(e, TAG, "findQtnroOpres", "");
            } finally {
                closeCursor(cursor);
                close();
            }
        }

        return arr;
    }

    /**
     * Returns a Qtnro holding only tp_quest from the first matching row, or null when no row
     * matches or an error is caught.
     */
    public Qtnro findTpQuest(String cdQuest) {
        Cursor cursor = null;
        Qtnro qtnro = null;
        String where = null;
        String[] whereArgs = null;

        open(true);

        // With no question code there is no filter, and the type comes from whatever row the query
        // returns first.
        if (cdQuest != null && !cdQuest.isEmpty()) {
            where = "cd_quest = ?";
            whereArgs = new String[] { cdQuest };
        }

        try {
            cursor = database.query("qtnro", allColumns, where, whereArgs, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                qtnro = new Qtnro();
                qtnro.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Util.treatException(e, TAG, "getUltimoCliente", "");
        } finally {
            closeCursor(cursor);
            close();
        }
        return qtnro;
    }

    /**
     * Inserts one answer row into plano_acao and returns an empty string on success or "error"
     * when insert returns 0 or less or an exception is caught. tpQuest must be non-null, since the
     * type checks call equals on it.
     */
    public String salvarRespostaQtnro(String cdQtnro, String cdQuest, String cdUsoff, String tpQuest, String pValue, boolean intervalo) {
        String ret = "";
        ContentValues values = new ContentValues();

        if (cdQtnro != null && !cdQtnro.isEmpty())
            values.put("cd_qtnro", cdQtnro);

        if (cdQuest != null && !cdQuest.isEmpty())
            values.put("cd_quest", cdQuest);

        if (cdUsoff != null && !cdUsoff.isEmpty())
            values.put("cd_usoff", cdUsoff);

        if (tpQuest != null && !tpQuest.isEmpty())
            values.put("tp_quest", tpQuest);

        // Coluna da resposta depende do tipo da questão
        if (tpQuest.equals("2") || tpQuest.equals("11")) {
            // Branches are tested in order, so type "11" always lands here in the numeric start
            // column.
            values.put("vl_respc_num_ini_1", pValue);
        } else if (tpQuest.equals("1") || tpQuest.equals("11")) {
            values.put("vl_respc_texto", pValue);
        } else if (tpQuest.equals("5")) {
            values.put("vl_respc_data", pValue);
        } else if (QuestBuilder.isObjetiva(tpQuest) || tpQuest.equals("10")) {
            // Objective types reach this branch only when they are none of the types matched
            // above; types matching no branch are saved without any answer column.
            values.put("respc_cd_opres", pValue);
        } else if (tpQuest.equals("3") || tpQuest.equals("4")) {
            // Types "3" and "4" store one bound per call: intervalo true writes the start column,
            // false the end column, so a full range needs two calls.
            if (intervalo)
                values.put("vl_respc_num_ini_1", pValue);
            else
                values.put("vl_respc_num_fim_1", pValue);
        }

        try {
            open(true);
            if (database.insert("plano_acao", null, values) <= 0)
                ret = "error";
        } catch (Exception e) {
            ret = "error";
            Util.treatException(e, TAG, "salvarRespostaQtnro", "");
        } finally {
            close();
        }
        return ret;
    }

    /**
     * Deletes plano_acao answers matching every non-empty filter joined with AND; with all four
     * filters empty the clause is empty and every answer row is removed. Returns false only when
     * an exception is caught.
     */
    public boolean deleteQtnroResposta(String cdQtnro, String cdUsoff, String cdQuest, String cdOpres) {
        boolean ret = true;
        try {
            String where = "";
            ArrayList<String> args = new ArrayList<String>();

            if (cdQtnro != null && !cdQtnro.isEmpty()) {
                where = where + "cd_qtnro = ?";
                args.add(cdQtnro);
            }

            if (cdUsoff != null && !cdUsoff.isEmpty()) {
                if (!where.isEmpty())
                    where = where + " AND ";

                where = where + "cd_usoff = ?";
                args.add(cdUsoff);
            }

            if (cdQuest != null && !cdQuest.isEmpty()) {
                if (!where.isEmpty())
                    where = where + " AND ";

                where = where + "cd_quest = ?";
                args.add(cdQuest);
            }

            if (cdOpres != null && !cdOpres.isEmpty()) {
                if (!where.isEmpty())
                    where = where + " AND ";

                where = where + "respc_cd_opres = ?";
                args.add(cdOpres);
            }

            open(true);
            database.delete("plano_acao", where, args.toArray(new String[0]));
            close();
        } catch (Exception e) {
            close();
            Util.treatException(e, TAG, "delete", "");
            ret = false;
        }

        return ret;
    }

    /**
     * Returns a PlanoAcao built from the first answer row matching the non-empty filters, or null
     * when nothing matches or an error is caught; other matching rows are not read.
     */
    public PlanoAcao findQtnroRespostas(String cdQtnro, String cdQuest, String cdUsoff, String cdOpres) {
        ArrayList<PlanoAcao> arr = new ArrayList<PlanoAcao>();
        Cursor cursor = null;
        PlanoAcao pa = null;

        open(true);

        // The answer-value columns here are the ones salvarRespostaQtnro writes, plus the second
        // range pair vl_respc_num_ini_2 and vl_respc_num_fim_2.
        String[] myColumns = { "vl_respc_texto", "vl_respc_data", "vl_respc_num_ini_1",
                "vl_respc_num_fim_1", "vl_respc_num_ini_2", "vl_respc_num_fim_2",
                "respc_cd_opres", "tp_quest", "cd_quest" };

        String where = "";
        ArrayList<String> args = new ArrayList<String>();
        if (cdQtnro != null && !cdQtnro.isEmpty()) {
            where = where + "cd_qtnro = ?";
            args.add(cdQtnro);
        }

        if (cdQuest != null && !cdQuest.isEmpty()) {
            if (!where.isEmpty())
                where = where + " and ";

            where = where + "cd_quest = ?";
            args.add(cdQuest);
        }

        if (cdUsoff != null && !cdUsoff.isEmpty()) {
            if (!where.isEmpty())
                where = where + " and ";

            where = where + "cd_usoff = ?";
            args.add(cdUsoff);
        }

        if (cdOpres != null && !cdOpres.isEmpty()) {
            if (!where.isEmpty())
                where = where + " and ";

            where = where + "respc_cd_opres = ?";
            args.add(cdOpres);
        }

        try {
            cursor = database.query("plano_acao", myColumns, where, args.toArray(new String[0]), null, null, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                pa = new PlanoAcao();
                pa.setVl_respc_texto(cursor.getString(cursor.getColumnIndex("vl_respc_texto")));
                pa.setVl_respc_data(cursor.getString(cursor.getColumnIndex("vl_respc_data")));
                pa.setVl_respc_num_ini_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_1")));
                pa.setVl_respc_num_fim_1(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_1")));
                pa.setVl_respc_num_ini_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_ini_2")));
                pa.setVl_respc_num_fim_2(cursor.getString(cursor.getColumnIndex("vl_respc_num_fim_2")));
                // The stored option code goes into the PlanoAcao's cd_opres field, not a field
                // named after respc_cd_opres.
                pa.setCd_opres(cursor.getString(cursor.getColumnIndex("respc_cd_opres")));
                pa.setTp_quest(cursor.getString(cursor.getColumnIndex("tp_quest")));
                pa.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));

                arr.add(pa);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Util.treatException(e, TAG, "find", "");
        } finally {
            closeCursor(cursor);
            close();
        }
        return pa;
    }

    /**
     * Lists the distinct required questions, marked by id_qtqtr_obgtr equal to 'S', optionally
     * filtered by questionnaire and company. With cdUsoff given, questions that user has already
     * answered are left out.
     */
    public ArrayList<Qtnro> getQuestObgtr(String cdQtnro, String cdEmpsa, String cdUsoff) {
        String[] myColumns = { "cd_quest", "nm_quest" };
        ArrayList<Qtnro> arr = new ArrayList<Qtnro>();
        Cursor cursor = null;

        open(true);

        // The where clause always starts with the required-question test, so every later filter is
        // joined with " and ".
        String where = "id_qtqtr_obgtr = 'S' ";
        ArrayList<String> args = new ArrayList<String>();

        if (cdQtnro != null && !cdQtnro.isEmpty()) {
            if (!where.isEmpty())
                where += " and ";
            where += "cd_qtnro = ?";
            args.add(cdQtnro);
        }

        if (cdEmpsa != null && !cdEmpsa.isEmpty()) {
            if (!where.isEmpty())
                where += " and ";
            where += "cd_empsa = ?";
            args.add(cdEmpsa);
        }

        // The subquery counts a question as answered when its type-specific column holds a value:
        // numeric start for "2" and "11", both range ends for "3" and "4", text for "1", date for
        // "5", or any non-empty option code. A "3" answer with only its start saved therefore
        // still appears as unanswered.
        if (cdUsoff != null && !cdUsoff.isEmpty()) {
            if (!where.isEmpty())
                where += " and ";

            where = where + "cd_quest NOT IN (SELECT cd_quest FROM plano_acao WHERE cd_usoff = ?";
            args.add(cdUsoff);
            where = where + " AND ((" + "TP_QUEST IN(" + "2" + "," + "11" + ")" +
                    " AND VL_RESPC_NUM_INI_1 IS NOT NULL) ";
            where = where + "OR (" + "TP_QUEST IN(" + "3" + "," + "4" + ")" +
                    " AND VL_RESPC_NUM_INI_1 IS NOT NULL AND VL_RESPC_NUM_FIM_1 IS NOT NULL) ";
            where = where + "OR (" + "TP_QUEST = " + "1" +
                    " AND VL_RESPC_TEXTO IS NOT NULL) ";
            where = where + "OR (" + "TP_QUEST = " + "5" +
                    " AND VL_RESPC_DATA IS NOT NULL) ";
            where = where + "OR IFNULL(RESPC_CD_OPRES,'') <> '')) ";
        }

        try {
            // Grouping by code and name returns each question once, although qtnro holds one row
            // per option.
            cursor = database.query("qtnro", myColumns, where, args.toArray(new String[0]), "cd_quest,nm_quest", null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Qtnro qt = new Qtnro();
                qt.setCd_quest(cursor.getString(cursor.getColumnIndex("cd_quest")));
                qt.setNm_quest(cursor.getString(cursor.getColumnIndex("nm_quest")));
                arr.add(qt);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Util.treatException(e, TAG, "getQuestObgtr", "");
        } finally {
            closeCursor(cursor);
            close();
        }

        return arr;
    }
}
