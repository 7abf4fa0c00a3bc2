/*
 * Holds one flattened record of string fields grouped as plaac, quest, acao, acspa, respc and
 * opres, together with the static helpers that read, grade, upload and schedule such records.
 * Local reads and writes create a new DAOPlanoAcao for each call and hand its result straight
 * back. Before an answer is stored, getStatus turns the deadline check from estaDentroPrazo and,
 * where a goal applies, the comparison in estaDentroMeta into the status code passed to the DAO.
 * Each server call follows one pattern: check Util.isConnected, build a JSON body with aKEY and
 * userUniqueId, post it through SynchronousHttpConnection, then read the success flag with
 * Util.extractResultFromJson. The alarm helpers compute a reminder time and a Bundle of extras
 * from the planned date and alert hours, and removal repeats that same computation.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import br.com.telrenor.healthmapandroid.automacao.HttpUtil;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOPlanoAcao;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * There is no constructor logic, so every field starts as null until a setter, clear or a caller
 * such as findArrayListAcoes fills it in.
 */
public class PlanoAcao {

    public static final String INSERT_RESPC_OK = "ok";
    public static final String INSERT_RESPC_ERROR = "error";
    /**
     * Log tag passed to Util.treatException by getStatusColor, toJSON and verifyAndCreateSchedule.
     */
    private static final String TAG = "PlanoAcao";
    private static final long serialVersionUID = 1L;


    /**
     * These fields are package-private, so other classes in the neg package can read and write
     * them without the accessors. Dates and numbers are kept as text and are only parsed where a
     * method needs them, as estaDentroPrazo and estaDentroMeta do.
     */
    String cd_plaac;
    String dt_plaac_reg;
    String dt_plaac_ini;
    String dt_plaac_fim;
    String dt_plaac_fim_real;
    String st_plaac;

    String cd_quest;
    String nm_quest;
    String ds_quest_ajuda;
    String ds_quest_formu;
    String st_quest;
    String tp_quest;

    String cd_acao;
    String nm_acao;
    String st_acao;
    String tp_acao;
    /**
     * If this value trims to "I", realizavelAtravesDeIntegracao returns true. It is sent as
     * "tpAcaoInfcp".
     */
    String tp_acao_infcp;
    String id_acao_envio_arqvo;

    String cd_acspa;
    String cd_respc;
    String acspa_cd_respc;
    String cd_espmd;
    String ds_acspa_proc;
    String nm_acspa_local_proc;
    /**
     * The alarm helpers append this text after the local name to build the notification body.
     * toJSON does not send it.
     */
    String acspaDdataExtenso;
    String nm_acspa_resp_proc;
    String ds_acspa_proc_resul;
    String st_acspa;
    /**
     * isEncerrado and isAgendamento read this field rather than st_acspa. After trimming, "A"
     * counts as isAgendamento, and any value other than "A", "N" or blank counts as encerrado.
     */
    String st_acspa_original;
    /**
     * estaDentroPrazo parses this text with the pattern "dd/MM/yyyy HH:mm:ss". The alarm helpers
     * parse it through Util.geraCalendar.
     */
    String dt_acspa_exec_prev;
    String dt_acspa_exec_real;
    /**
     * The alarm helpers read this as a whole number of hours to subtract from dt_acspa_exec_prev.
     * For example, 2 moves a 10:00 plan to an 08:00 alarm.
     */
    String no_acspa_alert;
    String cd_pssoa_prof_saude;

    String respc_cd_quest;
    String respc_cd_opres;
    String dt_respc_reg;

    String vl_respc_num_ini_1;
    String vl_respc_num_ini_2;
    String vl_respc_num_fim_1;
    String vl_respc_num_fim_2;
    String vl_respc_texto;
    String vl_respc_data;

    String cd_opres;
    String opres_cd_quest;
    String nm_opres;
    String nm_quest_alert;  // alerta
    String nm_opres_img;
    String no_opres_ordem;
    String st_opres;
    String vl_opres_fim_1;
    String vl_opres_fim_2;
    String vl_opres_ini_1;
    String vl_opres_ini_2;

    String nm_quest_img;
    /**
     * doUploadRespostas treats "N" as pending. After a committed post it switches the rows of the
     * sent cd_acspa values to "S". toJSON does not send this field.
     */
    String id_plaac_synced;

    /**
     * estaDentroPrazo reads only the first character. 'D', 'H' or 'M' add no_acao_toler days,
     * hours or months to the planned date, and any other character adds nothing.
     */
    String tp_acao_toler;
    String no_acao_toler;

    /**
     * getStatus compares against the goal only when tp_acao is "Q" and this value is "S".
     * id_acspa_meta_compr must then be ">=" or "<=" for estaDentroMeta to compare the answer with
     * vl_acspa_meta.
     */
    String id_acao_meta;
    String vl_acspa_meta;
    String id_acspa_meta_compr;
    /**
     * verifyAndCreateSchedule sets no alarm while this value is empty.
     */
    String id_acao_perf_exec;

    String no_grupo_sessao;
    String ds_grupo_tema;
    String ds_grupo_local;

    /**
     * This field is private, unlike most of the others. clear resets it, and toJSON does not send
     * it.
     */
    private String cd_usoff;

    // =============================================================================================
    // MULTIPLAS QUESTOES
    // =============================================================================================
    private String no_qtqtr_ordem;
    /**
     * toJSON sends these fields as noQtqtrOrdem, noGpqstOrdem, cdGpqst, nmGpqst, idQtnroOff and
     * idQtqtrObgtr, and clear resets them.
     */
    private String no_gpqst_ordem;
    private String cd_gpqst;
    private String nm_gpqst;
    private String id_qtnro_off;
    private String id_qtqtr_obgtr;
    /**
     * cdQtnro and cd_qtnro are two separate fields with separate accessor pairs. Only cdQtnro is
     * sent by toJSON, as "cdQtnro", and clear resets neither one.
     */
    String cdQtnro;
    String cd_qtnro;
    // =============================================================================================

    String cdPssoaWeb;
    /**
     * toJSON sends this as "cdAvals". clear does not reset it.
     */
    String cdAvals;

    public String getNo_grupo_sessao() {
        return no_grupo_sessao;
    }

    public void setNo_grupo_sessao(String no_grupo_sessao) {
        this.no_grupo_sessao = no_grupo_sessao;
    }

    public String getDs_grupo_tema() {
        return ds_grupo_tema;
    }

    public void setDs_grupo_tema(String ds_grupo_tema) {
        this.ds_grupo_tema = ds_grupo_tema;
    }

    public String getDs_grupo_local() {
        return ds_grupo_local;
    }

    public void setDs_grupo_local(String ds_grupo_local) {
        this.ds_grupo_local = ds_grupo_local;
    }

    public String getCd_pssoa_prof_saude() {
        return cd_pssoa_prof_saude;
    }

    public void setCd_pssoa_prof_saude(String cd_pssoa_prof_saude) {
        this.cd_pssoa_prof_saude = cd_pssoa_prof_saude;
    }

    public String getId_acao_perf_exec() {
        return id_acao_perf_exec;
    }

    public void setId_acao_perf_exec(String id_acao_perf_exec) {
        this.id_acao_perf_exec = id_acao_perf_exec;
    }

    public String getSt_acspa_original() {
        return st_acspa_original;
    }

    public void setSt_acspa_original(String st_acspa_original) {
        this.st_acspa_original = st_acspa_original;
    }

    public String getId_plaac_synced() {
        return id_plaac_synced;
    }

    public void setId_plaac_synced(String id_plaac_synced) {
        this.id_plaac_synced = id_plaac_synced;
    }

    public String getCdPssoaWeb() {
        return cdPssoaWeb;
    }

    public void setCdPssoaWeb(String cdPssoaWeb) {
        this.cdPssoaWeb = cdPssoaWeb;
    }

    public String getCdQtnro() {
        return cdQtnro;
    }

    public void setCdQtnro(String cdQtnro) {
        this.cdQtnro = cdQtnro;
    }

    public String getCdAvals() {
        return cdAvals;
    }

    public void setCdAvals(String cdAvals) {
        this.cdAvals = cdAvals;
    }

    public String getCd_plaac() {
        return cd_plaac;
    }

    public void setCd_plaac(String cd_plaac) {
        this.cd_plaac = cd_plaac;
    }

    public String getDt_plaac_reg() {
        return dt_plaac_reg;
    }

    public void setDt_plaac_reg(String dt_plaac_reg) {
        this.dt_plaac_reg = dt_plaac_reg;
    }

    public String getDt_plaac_ini() {
        return dt_plaac_ini;
    }

    public void setDt_plaac_ini(String dt_plaac_ini) {
        this.dt_plaac_ini = dt_plaac_ini;
    }

    public String getDt_plaac_fim() {
        return dt_plaac_fim;
    }

    public void setDt_plaac_fim(String dt_plaac_fim) {
        this.dt_plaac_fim = dt_plaac_fim;
    }

    public String getDt_plaac_fim_real() {
        return dt_plaac_fim_real;
    }

    public void setDt_plaac_fim_real(String dt_plaac_fim_real) {
        this.dt_plaac_fim_real = dt_plaac_fim_real;
    }

    public String getSt_plaac() {
        return st_plaac;
    }

    public void setSt_plaac(String st_plaac) {
        this.st_plaac = st_plaac;
    }

    public String getCd_acspa() {
        return cd_acspa;
    }

    public void setCd_acspa(String cd_acspa) {
        this.cd_acspa = cd_acspa;
    }

    public String getAcspa_cd_respc() {
        return acspa_cd_respc;
    }

    public void setAcspa_cd_respc(String acspa_cd_respc) {
        this.acspa_cd_respc = acspa_cd_respc;
    }

    public String getSt_acspa() {
        return st_acspa;
    }

    public void setSt_acspa(String st_acspa) {
        this.st_acspa = st_acspa;
    }

    public String getNm_acspa_resp_proc() {
        return nm_acspa_resp_proc;
    }

    public void setNm_acspa_resp_proc(String nm_acspa_resp_proc) {
        this.nm_acspa_resp_proc = nm_acspa_resp_proc;
    }

    public String getNm_acspa_local_proc() {
        return nm_acspa_local_proc;
    }

    public void setNm_acspa_local_proc(String nm_acspa_local_proc) {
        this.nm_acspa_local_proc = nm_acspa_local_proc;
    }

    public String getDs_acspa_proc() {
        return ds_acspa_proc;
    }

    public void setDs_acspa_proc(String ds_acspa_proc) {
        this.ds_acspa_proc = ds_acspa_proc;
    }

    public String getDs_acspa_proc_resul() {
        return ds_acspa_proc_resul;
    }

    public void setDs_acspa_proc_resul(String ds_acspa_proc_resul) {
        this.ds_acspa_proc_resul = ds_acspa_proc_resul;
    }

    public String getAcspaDdataExtenso() {
        return acspaDdataExtenso;
    }

    public void setAcspaDdataExtenso(String acspaDdataExtenso) {
        this.acspaDdataExtenso = acspaDdataExtenso;
    }

    public String getDt_acspa_exec_prev() {
        return dt_acspa_exec_prev;
    }

    public void setDt_acspa_exec_prev(String dt_acspa_exec_prev) {
        this.dt_acspa_exec_prev = dt_acspa_exec_prev;
    }

    public String getDt_acspa_exec_real() {
        return dt_acspa_exec_real;
    }

    public void setDt_acspa_exec_real(String dt_acspa_exec_real) {
        this.dt_acspa_exec_real = dt_acspa_exec_real;
    }

    public String getCd_acao() {
        return cd_acao;
    }

    public void setCd_acao(String cd_acao) {
        this.cd_acao = cd_acao;
    }

    public String getNm_acao() {
        return nm_acao;
    }

    public void setNm_acao(String nm_acao) {
        this.nm_acao = nm_acao;
    }

    public String getTp_acao() {
        return tp_acao;
    }

    public void setTp_acao(String tp_acao) {
        this.tp_acao = tp_acao;
    }

    public String getSt_acao() {
        return st_acao;
    }

    public void setSt_acao(String st_acao) {
        this.st_acao = st_acao;
    }

    public String getCd_quest() {
        return cd_quest;
    }

    public void setCd_quest(String cd_quest) {
        this.cd_quest = cd_quest;
    }

    public String getNm_quest() {
        return nm_quest;
    }

    public void setNm_quest(String nm_quest) {
        this.nm_quest = nm_quest;
    }

    public String getDs_quest_ajuda() {
        return ds_quest_ajuda;
    }

    public void setDs_quest_ajuda(String ds_quest_ajuda) {
        this.ds_quest_ajuda = ds_quest_ajuda;
    }

    public String getDs_quest_formu() {
        return ds_quest_formu;
    }

    public void setDs_quest_formu(String ds_quest_formu) {
        this.ds_quest_formu = ds_quest_formu;
    }

    public String getTp_quest() {
        return tp_quest;
    }

    public void setTp_quest(String tp_quest) {
        this.tp_quest = tp_quest;
    }

    public String getSt_quest() {
        return st_quest;
    }

    public void setSt_quest(String st_quest) {
        this.st_quest = st_quest;
    }

    public String getNm_quest_img() {
        return nm_quest_img;
    }

    public void setNm_quest_img(String nm_quest_img) {
        this.nm_quest_img = nm_quest_img;
    }

    public String getCd_respc() {
        return cd_respc;
    }

    public void setCd_respc(String cd_respc) {
        this.cd_respc = cd_respc;
    }

    public String getCd_qtnro() {
        return cd_qtnro;
    }

    public void setCd_qtnro(String cd_qtnro) {
        this.cd_qtnro = cd_qtnro;
    }

    public String getRespc_cd_quest() {
        return respc_cd_quest;
    }

    public void setRespc_cd_quest(String respc_cd_quest) {
        this.respc_cd_quest = respc_cd_quest;
    }

    public String getRespc_cd_opres() {
        return respc_cd_opres;
    }

    public void setRespc_cd_opres(String respc_cd_opres) {
        this.respc_cd_opres = respc_cd_opres;
    }

    public String getVl_respc_num_ini_1() {
        return vl_respc_num_ini_1;
    }

    public void setVl_respc_num_ini_1(String vl_respc_num_ini_1) {
        this.vl_respc_num_ini_1 = vl_respc_num_ini_1;
    }

    public String getVl_respc_num_ini_2() {
        return vl_respc_num_ini_2;
    }

    public void setVl_respc_num_ini_2(String vl_respc_num_ini_2) {
        this.vl_respc_num_ini_2 = vl_respc_num_ini_2;
    }

    public String getVl_respc_num_fim_1() {
        return vl_respc_num_fim_1;
    }

    public void setVl_respc_num_fim_1(String vl_respc_num_fim_1) {
        this.vl_respc_num_fim_1 = vl_respc_num_fim_1;
    }

    public String getVl_respc_num_fim_2() {
        return vl_respc_num_fim_2;
    }

    public void setVl_respc_num_fim_2(String vl_respc_num_fim_2) {
        this.vl_respc_num_fim_2 = vl_respc_num_fim_2;
    }

    public String getVl_respc_texto() {
        return vl_respc_texto;
    }

    public void setVl_respc_texto(String vl_respc_texto) {
        this.vl_respc_texto = vl_respc_texto;
    }

    public String getVl_respc_data() {
        return vl_respc_data;
    }

    public void setVl_respc_data(String vl_respc_data) {
        this.vl_respc_data = vl_respc_data;
    }

    public String getDt_respc_reg() {
        return dt_respc_reg;
    }

    public void setDt_respc_reg(String dt_respc_reg) {
        this.dt_respc_reg = dt_respc_reg;
    }

    public String getCd_opres() {
        return cd_opres;
    }

    public void setCd_opres(String cd_opres) {
        this.cd_opres = cd_opres;
    }

    public String getOpres_cd_quest() {
        return opres_cd_quest;
    }

    public void setOpres_cd_quest(String opres_cd_quest) {
        this.opres_cd_quest = opres_cd_quest;
    }

    public String getNm_opres() {
        return nm_opres;
    }

    public void setNm_opres(String nm_opres) {
        this.nm_opres = nm_opres;
    }

    public String getVl_opres_ini_1() {
        return vl_opres_ini_1;
    }

    public void setVl_opres_ini_1(String vl_opres_ini_1) {
        this.vl_opres_ini_1 = vl_opres_ini_1;
    }

    public String getVl_opres_ini_2() {
        return vl_opres_ini_2;
    }

    public void setVl_opres_ini_2(String vl_opres_ini_2) {
        this.vl_opres_ini_2 = vl_opres_ini_2;
    }

    public String getVl_opres_fim_1() {
        return vl_opres_fim_1;
    }

    public void setVl_opres_fim_1(String vl_opres_fim_1) {
        this.vl_opres_fim_1 = vl_opres_fim_1;
    }

    public String getVl_opres_fim_2() {
        return vl_opres_fim_2;
    }

    public void setVl_opres_fim_2(String vl_opres_fim_2) {
        this.vl_opres_fim_2 = vl_opres_fim_2;
    }

    public String getNm_opres_img() {
        return nm_opres_img;
    }

    public void setNm_opres_img(String nm_opres_img) {
        this.nm_opres_img = nm_opres_img;
    }

    public String getNm_quest_alert() {
        return nm_quest_alert;
    }

    public void setNm_quest_alert(String nm_quest_alert) {
        this.nm_quest_alert = nm_quest_alert;
    }

    public String getSt_opres() {
        return st_opres;
    }

    public void setSt_opres(String st_opres) {
        this.st_opres = st_opres;
    }

    public String getNo_opres_ordem() {
        return no_opres_ordem;
    }

    public void setNo_opres_ordem(String no_opres_ordem) {
        this.no_opres_ordem = no_opres_ordem;
    }

    public String getNo_acspa_alert() {
        return no_acspa_alert;
    }

    public void setNo_acspa_alert(String no_acspa_alert) {
        this.no_acspa_alert = no_acspa_alert;
    }

    public void setTp_acao_infcp(String tp_acao_infcp) {
        this.tp_acao_infcp = tp_acao_infcp;
    }

    public String getTp_acao_infcp() {
        return tp_acao_infcp;
    }

    public String getTp_acao_toler() {
        return tp_acao_toler;
    }

    public void setTp_acao_toler(String tp_acao_toler) {
        this.tp_acao_toler = tp_acao_toler;
    }

    public String getNo_acao_toler() {
        return no_acao_toler;
    }

    public void setNo_acao_toler(String no_acao_toler) {
        this.no_acao_toler = no_acao_toler;
    }

    public String getId_acao_meta() {
        return id_acao_meta;
    }

    public void setId_acao_meta(String id_acao_meta) {
        this.id_acao_meta = id_acao_meta;
    }

    public String getVl_acspa_meta() {
        return vl_acspa_meta;
    }

    public void setVl_acspa_meta(String vl_acspa_meta) {
        this.vl_acspa_meta = vl_acspa_meta;
    }

    public String getId_acspa_meta_compr() {
        return id_acspa_meta_compr;
    }

    public void setId_acspa_meta_compr(String id_acspa_meta_compr) {
        this.id_acspa_meta_compr = id_acspa_meta_compr;
    }

    public String getCd_espmd() {
        return cd_espmd;
    }

    public void setCd_espmd(String cd_espmd) {
        this.cd_espmd = cd_espmd;
    }

    public String getId_acao_envio_arqvo() {
        return id_acao_envio_arqvo;
    }

    public void setId_acao_envio_arqvo(String id_acao_envio_arqvo) {
        this.id_acao_envio_arqvo = id_acao_envio_arqvo;
    }

    public String getCd_usoff() {
        return cd_usoff;
    }

    public void setCd_usoff(String cd_usoff) {
        this.cd_usoff = cd_usoff;
    }


    /**
     * Passes this whole instance to a new DAOPlanoAcao and returns the DAO's long result
     * unchanged.
     */
    public long add(Context context) {
        return new DAOPlanoAcao(context).add(this);
    }


    // =============================================================================================
    // MULTIPLAS QUESTOES
    // =============================================================================================
    public String getNo_qtqtr_ordem() {
        return no_qtqtr_ordem;
    }

    public void setNo_qtqtr_ordem(String no_qtqtr_ordem) {
        this.no_qtqtr_ordem = no_qtqtr_ordem;
    }

    public String getNo_gpqst_ordem() {
        return no_gpqst_ordem;
    }

    public void setNo_gpqst_ordem(String no_gpqst_ordem) {
        this.no_gpqst_ordem = no_gpqst_ordem;
    }

    public String getCd_gpqst() {
        return cd_gpqst;
    }

    public void setCd_gpqst(String cd_gpqst) {
        this.cd_gpqst = cd_gpqst;
    }

    public String getNm_gpqst() {
        return nm_gpqst;
    }

    public void setNm_gpqst(String nm_gpqst) {
        this.nm_gpqst = nm_gpqst;
    }

    public String getId_qtnro_off() {
        return id_qtnro_off;
    }

    public void setId_qtnro_off(String id_qtnro_off) {
        this.id_qtnro_off = id_qtnro_off;
    }

    public String getId_qtqtr_obgtr() {
        return id_qtqtr_obgtr;
    }

    public void setId_qtqtr_obgtr(String id_qtqtr_obgtr) {
        this.id_qtqtr_obgtr = id_qtqtr_obgtr;
    }
    // =============================================================================================


    // =============================================================================================
    // Functions, Methods
    // =============================================================================================
    public boolean delete(Context context, String cdPlaac) {
        // Passes the cdPlaac key to the DAO and returns its boolean. This instance's own fields
        // are not consulted.
        return new DAOPlanoAcao(context).delete(cdPlaac);
    }
    /**
     * Passes the given CD_ACSPA key straight to the DAO's deleteACSPA and returns its boolean.
     */
    public boolean deleteACSPA(Context context, String CD_ACSPA) {
        return new DAOPlanoAcao(context).deleteACSPA(CD_ACSPA);
    }
    public ArrayList<PlanoAcao> findListViewItem(Context context, String cdPlaac, String periodo) {
        // Shortcut for refresh with the six flags set in the order plaac, acspa, acao, quest,
        // respc, opres: the first three true and the last three false.
        return new DAOPlanoAcao(context).refresh(cdPlaac,periodo,true,true,true,false,false,false);
    }
    public ArrayList<PlanoAcao> refresh(Context context, String cdPlaac, String periodo,
                                        boolean plaac, boolean acspa, boolean acao, boolean quest,
                                        boolean respc, boolean opres) {
        // Forwards the six flags unchanged and in the same order, so the caller chooses which
        // groups the DAO query covers.
        return new DAOPlanoAcao(context).refresh(cdPlaac,periodo,plaac,acspa,acao,quest,respc,opres);
    }
    public ArrayList<OpresItem> findOpres(Context context, String cdPlaac, String cdAcspa, String cdQuest) {
        return new DAOPlanoAcao(context).findOpres(cdPlaac,cdAcspa,cdQuest);
    }
    /**
     * doUploadRespostas calls this with "N" to collect the rows still waiting to be sent.
     */
    public ArrayList<PlanoAcao> findUpload(Context context, String idPlanoAcaoSynced) {
        return new DAOPlanoAcao(context).findUpload(idPlanoAcaoSynced);
    }
    /**
     * Static lookup by the four keys. The DAO decides what comes back when nothing matches.
     */
    public static PlanoAcao getPlanoAcao(Context context, String cdPlaac, String cdAcspa, String cdAcao, String cdQuest) {
        return new DAOPlanoAcao(context).getPlanoAcao(cdPlaac,cdAcspa,cdAcao,cdQuest);
    }
    /**
     * removeAllSchedules walks this list to cancel every alarm.
     */
    public static ArrayList<PlanoAcao> getAllPlanoAcao(Context context) {
        return new DAOPlanoAcao(context).getAllPlanoAcao();
    }

    /**
     * Reduces the DAO's matching rows to their respc_cd_opres values, kept in the same order and
     * with duplicates kept. A null from the DAO gives null, and an empty list gives an empty list.
     */
    public ArrayList<String> findRespostas(Context context, String cdAcspa, String cdQuest, String cdRespc) {
        ArrayList<PlanoAcao> arr = new DAOPlanoAcao(context).findRespostas(cdAcspa,cdQuest,cdRespc);
        ArrayList<String> arrS = null;
        if (arr!=null) {
            arrS = new ArrayList<String>();
            for (PlanoAcao pa : arr) {
                arrS.add(pa.getRespc_cd_opres());
            }
            return arrS;
        }
        return arrS;
    }

    /**
     * The following static helpers pass their keys unchanged to a new DAOPlanoAcao and return its
     * answer as is.
     */
    public static PlanoAcao findRespostasQtnro(Context context, String cdAcspa, String cdQuest, String cdRespc) {
        return new DAOPlanoAcao(context).findRespostasQtnro(cdAcspa,cdQuest,cdRespc);
    }

    public static PlanoAcao findStQuest(Context context, String cdAcspa, String cdQuest, String cdRespc) {
        return new DAOPlanoAcao(context).findStQuest(cdAcspa,cdQuest,cdRespc);
    }

    public static boolean possuiRespc(Context context, String cdAcspa, String cdQuest) {
        return new DAOPlanoAcao(context).possuiRespc(cdAcspa,cdQuest);
    }

    public static boolean existeRespostasQtnro(Context context, String cdAcspa, String cdQuest) {
        return new DAOPlanoAcao(context).existeRespostasQtnro(cdAcspa,cdQuest);
    }

    public static String nmOpresQtnro(Context context, String cdAcspa, String cdQuest) {
        return new DAOPlanoAcao(context).nmOpresQtnro(cdAcspa,cdQuest);
    }

    /**
     * Maps the numeric status to a legend colour: 1 green, 2 yellow, 3 black, 4 blue, 5 red, and
     * any other value gray. getStatus only produces 1 or 2, so answers graded here come out green
     * or yellow.
     */
    public static int getStatusColor(Context context, int status) {

        // Gray is read before the try, so an exception inside the switch still leaves a colour to
        // return. A failure on this first read, however, is not caught.
        int retorno = context.getResources().getColor(R.color.legenda_gray);

        try {

            switch (status) {
                case 1:
                    retorno = context.getResources().getColor(R.color.legenda_green);
                    break;
                case 2:
                    retorno = context.getResources().getColor(R.color.legenda_yellow);
                    break;
                case 3:
                    retorno = context.getResources().getColor(R.color.legenda_black);
                    break;
                case 4:
                    retorno = context.getResources().getColor(R.color.legenda_blue);
                    break;
                case 5:
                    retorno = context.getResources().getColor(R.color.legenda_red);
                    break;
                default:
                    retorno = context.getResources().getColor(R.color.legenda_gray);
                    break;
            }


        } catch (Exception ex) {
            // If a colour lookup throws, the method logs it under TAG and returns the last colour
            // it assigned.
            Util.treatException(ex, TAG,"getStatusColor",null);
        }

        return retorno;
    }

    /**
     * Convenience overload that forwards every argument and adds an empty idSync and false for
     * isQtnro.
     */
    public static String insertResposta(Context context,
                                        String tpQuest,
                                        String cdRespc,
                                        String cdAcspa,
                                        String cdQuest,
                                        String cdOpres,
                                        String respcCdOpres,
                                        String vlRespcNumIni1,
                                        String vlRespcNumIni2,
                                        String vlRespcNumFim1,
                                        String vlRespcNumFim2,
                                        String vlRespcTexto,
                                        String vlRespcData,
                                        String tpAcao,
                                        String id_acao_meta,
                                        String vl_acspa_meta,
                                        String id_acspa_meta_compr,
                                        String dt_acspa_exec_prev,
                                        String tp_acao_toler,
                                        String no_acao_toler,
                                        String dt_acspa_exec_real,
                                        String stAcspa) {
        return insertResposta(context, tpQuest, cdRespc, cdAcspa, cdQuest, cdOpres, respcCdOpres, vlRespcNumIni1,
                vlRespcNumIni2, vlRespcNumFim1, vlRespcNumFim2, vlRespcTexto, vlRespcData, tpAcao, id_acao_meta, vl_acspa_meta,
                id_acspa_meta_compr, dt_acspa_exec_prev, tp_acao_toler, no_acao_toler, dt_acspa_exec_real, stAcspa, "", false);
    }
    /**
     * The eleven arguments from tpAcao through dt_acspa_exec_real are not stored as given. Only
     * tpAcao goes on unchanged, and the other ten are folded by getStatus into a single status
     * string placed between tpAcao and stAcspa.
     */
    public static String insertResposta(Context context,
                                        String tpQuest,
                                        String cdRespc,
                                        String cdAcspa,
                                        String cdQuest,
                                        String cdOpres,
                                        String respcCdOpres,
                                        String vlRespcNumIni1,
                                        String vlRespcNumIni2,
                                        String vlRespcNumFim1,
                                        String vlRespcNumFim2,
                                        String vlRespcTexto,
                                        String vlRespcData,
                                        String tpAcao,
                                        String id_acao_meta,
                                        String vl_acspa_meta,
                                        String id_acspa_meta_compr,
                                        String dt_acspa_exec_prev,
                                        String tp_acao_toler,
                                        String no_acao_toler,
                                        String dt_acspa_exec_real,
                                        String stAcspa, String idSync, boolean isQtnro) {
        // The status is worked out before the DAO runs, so the DAO receives "1", "2", or "" when
        // grading threw.
        return new DAOPlanoAcao(context).insertResposta(tpQuest, cdRespc, cdAcspa, cdQuest, cdOpres, respcCdOpres, vlRespcNumIni1,
                vlRespcNumIni2, vlRespcNumFim1, vlRespcNumFim2, vlRespcTexto, vlRespcData, tpAcao,
                getStatus(tpAcao, id_acao_meta, tpQuest, vlRespcNumIni1, vl_acspa_meta, id_acspa_meta_compr,
                        dt_acspa_exec_prev, tp_acao_toler, no_acao_toler, dt_acspa_exec_real),
                stAcspa, idSync, isQtnro);
    }

    /**
     * Grades the answer the same way as insertResposta. It also passes the planoAcao instance but
     * takes no idSync or isQtnro.
     */
    public static String realizarProcedimento(Context context,
                                              PlanoAcao planoAcao,
                                              String tpQuest,
                                              String cdRespc,
                                              String cdAcspa,
                                              String cdQuest,
                                              String cdOpres,
                                              String respcCdOpres,
                                              String vlRespcNumIni1,
                                              String vlRespcNumIni2,
                                              String vlRespcNumFim1,
                                              String vlRespcNumFim2,
                                              String vlRespcTexto,
                                              String vlRespcData,
                                              String tpAcao,
                                              String id_acao_meta,
                                              String vl_acspa_meta,
                                              String id_acspa_meta_compr,
                                              String dt_acspa_exec_prev,
                                              String tp_acao_toler,
                                              String no_acao_toler,
                                              String dt_acspa_exec_real,
                                              String stAcspa) {
        // The order of the DAO arguments matters: the computed status sits between tpAcao and
        // stAcspa.
        return new DAOPlanoAcao(context).realizarProcedimento(planoAcao, tpQuest, cdRespc, cdAcspa, cdQuest, cdOpres, respcCdOpres, vlRespcNumIni1,
                vlRespcNumIni2, vlRespcNumFim1, vlRespcNumFim2, vlRespcTexto, vlRespcData, tpAcao,
                getStatus(tpAcao, id_acao_meta, tpQuest, vlRespcNumIni1, vl_acspa_meta, id_acspa_meta_compr,
                        dt_acspa_exec_prev, tp_acao_toler, no_acao_toler, dt_acspa_exec_real),
                stAcspa);
    }

    /**
     * Same query as findRespostas, but each row becomes a QuestBuilder.MyResposta holding both
     * respc_cd_opres and cd_respc. A null from the DAO is passed on as null.
     */
    public ArrayList<QuestBuilder.MyResposta> findMyRespostas(Context context, String cdAcspa, String cdQuest, String cdRespc) {
        ArrayList<PlanoAcao> arr = new DAOPlanoAcao(context).findRespostas(cdAcspa,cdQuest,cdRespc);
        ArrayList<QuestBuilder.MyResposta> arrS = null;
        if (arr!=null) {
            arrS = new ArrayList<QuestBuilder.MyResposta>();
            QuestBuilder.MyResposta myResp;
            for (PlanoAcao pa : arr) {
                myResp = new QuestBuilder.MyResposta();
                myResp.respc_cd_opres = pa.getRespc_cd_opres();
                myResp.cd_respc = pa.getCd_respc();
                arrS.add(myResp);
            }
            return arrS;
        }
        return arrS;
    }
    /**
     * Returns the DAO rows unchanged for callers that need more than the option codes.
     */
    public ArrayList<PlanoAcao> findRespostasAndReturnObject(Context context, String cdAcspa, String cdQuest, String cdRespc) {
        return new DAOPlanoAcao(context).findRespostas(cdAcspa,cdQuest,cdRespc);
    }


    /**
     * Returns null when the server commits. It returns the unavailable-server string when the post
     * fails or throws, and the no-connection string when offline.
     */
    public String reabrirAcao(Context context, String uid, String cdPlaac, String cdAcspa, String cdAcao, String tpQuest, String tpAcao) {

        String lReturn = null;

        Log.d("Initializing reabrirAcao", "SynchronousHttpConnection starting...");
        // The trimmed uid goes into the body as userUniqueId.
        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            SynchronousHttpConnection httpConnection = null;
            String response = null;
            String data = null;

            try {

                JsonObject jsObj = new JsonObject();
                // Besides the fixed aKEY, the body carries the identifiers exactly as received,
                // with no check for empty values.
                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);
                jsObj.addProperty("cdPlaac", cdPlaac);
                jsObj.addProperty("cdAcspa", cdAcspa);
                jsObj.addProperty("cdAcao", cdAcao);
                jsObj.addProperty("tpQuest", tpQuest);
                jsObj.addProperty("tpAcao", tpAcao);

                data = new Gson().toJson(jsObj);

            } catch (Exception lException) {

            }

            // data stays null only if building the JSON threw. In that case the method returns
            // null without posting.
            if (data == null) {
                return lReturn;
            }

            httpConnection = new SynchronousHttpConnection();

            boolean commit = false;

            try {

                HttpUtil httpUtil = new HttpUtil();
                response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/askServerToReabrirAcao/"), data);

                // Passing a null builder means only the success flag is read, and the response
                // body is not kept.
                commit = Util.extractResultFromJson(null, response);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e, context);
            } finally {

            }

            // Any exception from the post leaves commit false, so thrown errors and a refused
            // commit produce the same message.
            if (!commit) {
                lReturn = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
            }

        } else {
            lReturn = context.getString(R.string.Sem_conexao_com_internet);
        }

        return lReturn;

    }



    /**
     * Returns null when nothing is pending or when the upload and the flag update both succeed.
     * Otherwise it returns a message string: a sync-flag error, server unavailable, or no
     * connection.
     */
    public String doUploadRespostas(Context context, String uid, String cdPlaac) {

        Log.d("Initializing doUploadRespostas", "SynchronousHttpConnection starting...");
        String lReturn = null;

        String data = null;

        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            // A throwaway instance, used only to reach the instance methods findUpload and
            // updateIdPlanoAcaoSynced. Its own fields stay null.
            PlanoAcao pa = new PlanoAcao();
            PlanoAcao obj = null;
            JsonObject jsObj = null;
            JsonObject jObjPA = null;
            JsonArray jArr = null;
            // Collects the distinct cd_acspa values actually placed in the payload. The later flag
            // update is limited to these.
            ArrayList<String> cdAcspaEnviados = new ArrayList<String>();

            try {

                jsObj = new JsonObject();
                jArr = new JsonArray();

                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);

                ArrayList<PlanoAcao> arr = pa.findUpload(context, "N");

                // Only send when there are unsynced answers
                if (arr != null && arr.size() > 0) {

                    for (Iterator<PlanoAcao> iterator = arr.iterator(); iterator.hasNext();) {
                        obj = iterator.next();

                        // toJSON returns null only if even the empty object could not be built. A
                        // row that fails partway still adds the properties written before the
                        // failure.
                        jObjPA = obj.toJSON();

                        if (jObjPA != null) {
                            jArr.add(jObjPA);
                            // Keeps one entry per action code. For example, answers with cd_acspa
                            // 5, 5 and 9 give the list [5, 9].
                            if (!cdAcspaEnviados.contains(Util.verifyNull(obj.getCd_acspa())))
                                cdAcspaEnviados.add(Util.verifyNull(obj.getCd_acspa()));
                        }

                    }

                    // The server receives all pending answers in one request, under the key
                    // "arrRespc".
                    jsObj.add("arrRespc", jArr);

                    data = new Gson().toJson(jsObj);

                }

            } catch (Exception lException) {

            }

            // data is still null when no row was pending or when building the payload threw. Both
            // cases return null without posting, the same value a full success returns.
            if (data == null) {
                return lReturn;
            }

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            boolean commit = false;

            try {

                HttpUtil httpUtil = new HttpUtil();
                String response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/uploadRespcToServer/"), data);
                // Only the success flag is read. The server's response body is discarded.
                commit = Util.extractResultFromJson(null, response);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e,context);
            } finally {

            }

            if (commit) {

                // The flag update runs only after the server commits, so a failed post leaves the
                // rows as "N" for the next attempt. Only the actions that were sent are flagged, so
                // an answer stored while the post was in flight stays "N".
                String where = "cd_planoacao_id_synced = 'N' and cd_acspa in ("
                        + TextUtils.join(",", Collections.nCopies(cdAcspaEnviados.size(), "?")) + ")";
                // With two sent actions the clause ends "in (?,?)", built by joining two copies of
                // "?", and the codes bind to those placeholders in list order. With the example
                // above, 5 and 9 become the arguments.
                if(!pa.updateIdPlanoAcaoSynced(context,"S",where,cdAcspaEnviados.toArray(new String[0]))) {
                    // The upload itself committed, so the rows stay "N" and the next run sends
                    // them again.
                    lReturn = "Ocorreu um erro durante a sincronização das respostas.";
                }

            } else {
                // These two messages are literal text, while the no-connection message comes from
                // string resources.
                lReturn = "O servidor parece estar indisponível, tente novamente mais tarde.";
            }

        } else {
            lReturn = context.getString(R.string.Sem_conexao_com_internet);
        }

        return lReturn;

    }

    // =============================================================================================
    // Status da acao realizada:
    // 1 = Dentro do Prazo e Dentro da Meta
    // 2 = Fora do Prazo ou Fora da Meta
    private static String getStatus(String tp_acao, String id_acao_meta, String tp_quest,
                                    String vl_respc_num_ini_1, String vl_acspa_meta, String id_acspa_meta_compr,
                                    String dt_acspa_exec_prev, String tp_acao_toler, String no_acao_toler,
                                    String dt_acspa_exec_real) {

        // If anything below throws, for example on a null tp_acao or id_acao_meta, the result
        // stays as the empty string, and that is what the insert methods pass on.
        String retorno = "";

        try {

            // The deadline is always checked. estaDentroPrazo catches its own errors and returns
            // false, which makes the status 2.
            boolean prazo = estaDentroPrazo(dt_acspa_exec_prev, tp_acao_toler, no_acao_toler, dt_acspa_exec_real);

            // Defaults to true, so an action without a goal is graded on the deadline alone.
            boolean meta = true;

            // The literal is checked first, so a null tp_acao throws and is caught. For example,
            // tp_acao "Q" with id_acao_meta "S" compares against the goal, while "Q" with "N"
            // skips the comparison.
            if (tp_acao.equals("Q") && id_acao_meta.equals("S")) {
                meta = estaDentroMeta(tp_quest,vl_respc_num_ini_1,vl_acspa_meta,id_acspa_meta_compr);
            }

            // Both checks must pass to get 1. On time but off goal gives 2, and late but on goal
            // also gives 2.
            if (prazo && meta) {
                retorno = String.valueOf(1);
            } else {
                retorno = String.valueOf(2);
            }

        } catch (Exception ex) {

        }

        return retorno;
    }

    /**
     * Returns true only for a NUMERO or OBJETIVA_NUMERO question with a non-empty goal whose
     * answer satisfies the comparator. Every other path, including other question types, returns
     * false.
     */
    private static boolean estaDentroMeta(String tp_quest, String vl_respc_num_ini_1, String vl_acspa_meta, String id_acspa_meta_compr) {

        // Returned only from the two comparison hits below. All other exits return false directly.
        boolean retorno = true;

        String resposta = "";

        try {

            // The codes are compared as strings, so "2" matches NUMERO but "02" does not.
            if (tp_quest.equals(Tipo.NUMERO) || tp_quest.equals(Tipo.OBJETIVA_NUMERO)) {

                if (tp_quest.equals(Tipo.NUMERO) || tp_quest.equals(Tipo.OBJETIVA_NUMERO)) {
                    resposta = vl_respc_num_ini_1;
                }

                // An empty goal skips the comparison and drops through to the final false. A null
                // goal throws here and also ends in false.
                if (!vl_acspa_meta.equals("")) {

                    // An answer that is not numeric throws NumberFormatException, which is caught
                    // and ends in false.
                    float resp = Float.parseFloat(resposta);
                    float meta = Float.parseFloat(vl_acspa_meta);

                    // Example: answer 7.5 against goal 8. With ">=" the result is false, and with
                    // "<=" it is true. Equal values pass either comparator.
                    if (id_acspa_meta_compr.equals(">=") && resp >= meta) {
                        return retorno;
                    } else if (id_acspa_meta_compr.equals("<=") && resp <= meta) {
                        return retorno;
                    }

                    // Reached when the comparison fails or the comparator is anything other than
                    // ">=" or "<=".
                    return false;

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;

    }

    /**
     * Adds the tolerance to the planned date and reports whether the real date falls strictly
     * before that limit. A parse failure or a blank tolerance type returns false.
     */
    public static boolean estaDentroPrazo(String dt_acspa_exec_prev, String tp_acao_toler, String no_acao_toler,
                                          String dt_acspa_exec_real) {

        boolean retorno = false;

        try {

            // A new formatter is created on each call. Both dates must use day/month/year with
            // 24-hour time and seconds.
            SimpleDateFormat lDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(lDateFormat.parse(dt_acspa_exec_prev));

            // Reads the first character of the tolerance type. A blank value throws here, and the
            // catch below turns that into false.
            char tpTolerancia = Util.verifyNull(tp_acao_toler).charAt(0);
            int tolerancia = Util.verifyIntNull(no_acao_toler);
            long dataPrevista = 0;

            // Example: planned 08:00 with 'H' and tolerance 3 gives a limit of 11:00. A value with
            // no matching case leaves the planned date as the limit.
            switch (tpTolerancia) {
                case 'D': calendar.add(Calendar.DATE, tolerancia); break;
                case 'H': calendar.add(Calendar.HOUR_OF_DAY, tolerancia); break;
                case 'M': calendar.add(Calendar.MONTH, tolerancia); break;
            }

            // The limit is stored in milliseconds before the same calendar is reused for the real
            // date.
            dataPrevista = calendar.getTimeInMillis();

            // Reusing the calendar replaces its whole time, so the tolerance offset does not carry
            // over to the real date.
            calendar.setTime(lDateFormat.parse(dt_acspa_exec_real));

            long dataReal = calendar.getTimeInMillis();

            // The comparison is strict. With a limit of 11:00, a real time of 10:59:59 is on time,
            // while exactly 11:00:00 counts as late.
            if (dataPrevista > dataReal) {
                retorno = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retorno;

    }
    // =============================================================================================


    public JsonObject toJSON() {

        // Maps the fields to camelCase keys, each value passed through Util.verifyNull. If a step
        // throws, the object built so far is returned instead of null.
        JsonObject jObj = null;

        try {

            jObj = new JsonObject();

            // The server reads these key names, so renaming one changes the upload payload.
            jObj.addProperty("cdPlaac",Util.verifyNull(getCd_plaac()));
            jObj.addProperty("dtPlaacReg",Util.verifyNull(getDt_plaac_reg()));
            jObj.addProperty("dtPlaacIni",Util.verifyNull(getDt_plaac_ini()));
            jObj.addProperty("dtPlaacFim",Util.verifyNull(getDt_plaac_fim()));
            jObj.addProperty("dtPlaacFimReal",Util.verifyNull(getDt_plaac_fim_real()));
            jObj.addProperty("stPlaac",Util.verifyNull(getSt_plaac()));
            jObj.addProperty("cdAcao",Util.verifyNull(getCd_acao()));
            jObj.addProperty("nmAcao",Util.verifyNull(getNm_acao()));
            jObj.addProperty("tpAcao",Util.verifyNull(getTp_acao()));
            jObj.addProperty("stAcao",Util.verifyNull(getSt_acao()));
            jObj.addProperty("idAcaoPerfExec",Util.verifyNull(getId_acao_perf_exec()));

            jObj.addProperty("tpAcaoInfcp",Util.verifyNull(getTp_acao_infcp()));
            jObj.addProperty("idAcaoEnvioArqvo",Util.verifyNull(getId_acao_envio_arqvo()));


            jObj.addProperty("cdAcspa",Util.verifyNull(getCd_acspa()));
            jObj.addProperty("dtAcspaExecPrev",Util.verifyNull(getDt_acspa_exec_prev()));
            jObj.addProperty("dtAcspaExecReal",Util.verifyNull(getDt_acspa_exec_real()));
            // Three acspa fields use plain key names instead of the camelCase pattern:
            // ds_acspa_proc goes as "descricao", nm_acspa_local_proc as "local" and
            // nm_acspa_resp_proc as "nmResp".
            jObj.addProperty("descricao",Util.verifyNull(getDs_acspa_proc()));
            jObj.addProperty("local",Util.verifyNull(getNm_acspa_local_proc()));
            jObj.addProperty("acspaCdRespc",Util.verifyNull(getAcspa_cd_respc()));

            jObj.addProperty("nmResp",Util.verifyNull(getNm_acspa_resp_proc()));


            jObj.addProperty("stAcspa",Util.verifyNull(getSt_acspa()));
            jObj.addProperty("stAcspaOriginal",Util.verifyNull(getSt_acspa_original()));
            jObj.addProperty("noAcspaAlert",Util.verifyNull(getNo_acspa_alert()));
            jObj.addProperty("dsProcResult",Util.verifyNull(getDs_acspa_proc_resul()));

            jObj.addProperty("cdPssoaProfSaude",Util.verifyNull(getCd_pssoa_prof_saude()));

            jObj.addProperty("cdQuest",Util.verifyNull(getCd_quest()));
            jObj.addProperty("nmQuest",Util.verifyNull(getNm_quest()));
            jObj.addProperty("tpQuest",Util.verifyNull(getTp_quest()));
            jObj.addProperty("stQuest",Util.verifyNull(getSt_quest()));
            jObj.addProperty("dsQuestAjuda",Util.verifyNull(getDs_quest_ajuda()));
            jObj.addProperty("dsQuestFormu",Util.verifyNull(getDs_quest_formu()));

            jObj.addProperty("nmQuestImg",Util.verifyNull(getNm_quest_img()));

            jObj.addProperty("cdRespc",Util.verifyNull(getCd_respc()));

            // The tolerance and goal fields, cd_espmd, cd_usoff, id_plaac_synced,
            // acspaDdataExtenso, opres_cd_quest, cd_qtnro, cdPssoaWeb and the grupo fields are not
            // written to the payload.
            jObj.addProperty("cdAvals",Util.verifyNull(getCdAvals()));

            jObj.addProperty("respcCdOpres",Util.verifyNull(getRespc_cd_opres()));
            jObj.addProperty("respcCdQuest",Util.verifyNull(getRespc_cd_quest()));
            jObj.addProperty("vlRespcNumIni1",Util.verifyNull(getVl_respc_num_ini_1()));
            jObj.addProperty("vlRespcNumIni2",Util.verifyNull(getVl_respc_num_ini_2()));
            jObj.addProperty("vlRespcNumFim1",Util.verifyNull(getVl_respc_num_fim_1()));
            jObj.addProperty("vlRespcNumFim2",Util.verifyNull(getVl_respc_num_fim_2()));
            jObj.addProperty("vlRespcTexto",Util.verifyNull(getVl_respc_texto()));
            jObj.addProperty("vlRespcData",Util.verifyNull(getVl_respc_data()));
            jObj.addProperty("dtRespcReg",Util.verifyNull(getDt_respc_reg()));
            jObj.addProperty("cdOpres",Util.verifyNull(getCd_opres()));
            jObj.addProperty("nmOpres",Util.verifyNull(getNm_opres()));
            jObj.addProperty("nmQuestAlert",Util.verifyNull(getNm_quest_alert()));
            jObj.addProperty("noOpresOrdem",Util.verifyNull(getNo_opres_ordem()));
            jObj.addProperty("stOpres",Util.verifyNull(getSt_opres()));
            jObj.addProperty("vlOpresFim1",Util.verifyNull(getVl_opres_fim_1()));
            jObj.addProperty("vlOpresFim2",Util.verifyNull(getVl_opres_fim_2()));
            jObj.addProperty("vlOpresIni1",Util.verifyNull(getVl_opres_ini_1()));
            jObj.addProperty("vlOpresIni2",Util.verifyNull(getVl_opres_ini_2()));

            jObj.addProperty("nmOpresImg",Util.verifyNull(getNm_opres_img()));


            // Uses cdQtnro, not cd_qtnro.
            jObj.addProperty("cdQtnro",Util.verifyNull(getCdQtnro()));
            jObj.addProperty("noQtqtrOrdem",Util.verifyNull(getNo_qtqtr_ordem()));
            jObj.addProperty("noGpqstOrdem",Util.verifyNull(getNo_gpqst_ordem()));
            jObj.addProperty("cdGpqst",Util.verifyNull(getCd_gpqst()));


            jObj.addProperty("nmGpqst",Util.verifyNull(getNm_gpqst()));

            jObj.addProperty("idQtnroOff",Util.verifyNull(getId_qtnro_off()));
            jObj.addProperty("idQtqtrObgtr",Util.verifyNull(getId_qtqtr_obgtr()));

        } catch (Exception ex) {
            // Logs the failure under TAG with the method name. The partial object is still
            // returned to the upload loop.
            Util.treatException(ex,TAG,"toJSON",null);
        }

        return jObj;
    }

    /**
     * Returns false for a null argument. Otherwise it returns true unless the trimmed
     * st_acspa_original is "A", "N" or blank: "R" and "X" give true, while " N " gives false.
     */
    public static boolean isEncerrado(PlanoAcao pa) {
        boolean retorno = false;
        if (pa!=null) {
            // Any "R" also satisfies the wider check below, so this branch never changes the final
            // result.
            if (Util.verifyNull(pa.getSt_acspa_original()).trim().equals("R")) {
                retorno = true;
            }
            // Lists the values that keep an action open. Adding a new open status means adding it
            // here.
            if (!Util.verifyNull(pa.getSt_acspa_original()).trim().equals("A") &&
                (!Util.verifyNull(pa.getSt_acspa_original()).trim().equals("N") &&
                 !Util.verifyNull(pa.getSt_acspa_original()).trim().equals(""))) {
                retorno = true;
            }
        }
        return retorno;
    }

    /**
     * True only when the trimmed st_acspa_original is exactly "A". A null argument gives false.
     */
    public static boolean isAgendamento(PlanoAcao pa) {
        if (pa!=null) {
            return Util.verifyNull(pa.getSt_acspa_original()).trim().equals("A");
        }
        return false;
    }

    /**
     * True only when the trimmed tp_acao_infcp is exactly "I". A null argument gives false.
     */
    public static boolean realizavelAtravesDeIntegracao(PlanoAcao pa) {
        if (pa!=null) {
            return Util.verifyNull(pa.getTp_acao_infcp()).trim().equals("I");
        }
        return false;
    }

    /**
     * The where clause and its arguments pass through unchanged, so each "?" in where needs one
     * whereArgs entry, in order.
     */
    public boolean updateIdPlanoAcaoSynced(Context context, String idPlanoAcaoSynced, String where, String... whereArgs) {
        return new DAOPlanoAcao(context).updateIdPlanoAcaoSynced(idPlanoAcaoSynced,where,whereArgs);
    }

    /**
     * Sends this instance's cd_acspa and dt_acspa_exec_prev. Set both fields before calling.
     */
    public boolean updatePlanoAcaoAgendamento(Context context) {
        return new DAOPlanoAcao(context).updatePlanoAcaoAgendamento(getCd_acspa(),getDt_acspa_exec_prev());
    }

    /**
     * Passes this instance's cd_acspa together with the whole object.
     */
    public boolean updatePlanoAcaoAgendamentoProcedimento(Context context) {
        return new DAOPlanoAcao(context).updatePlanoAcaoAgendamentoProcedimento(getCd_acspa(),this);
    }

    /**
     * Returns "" when the server commits, which differs from reabrirAcao's null. It returns a
     * failure message otherwise, and the no-connection string when offline. Only cdAcspa and
     * dtAcspaExecPrev go into the body.
     */
    public static String doAgendamento(Context context, String uid, String cdPlaac, String cdAcspa, String cdAcao, String dtAcspaExecPrev) {

        String lReturn = null;

        Log.d("Initializing doAgendamento", "SynchronousHttpConnection starting...");
        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            SynchronousHttpConnection httpConnection = null;
            String response = null;
            String data = null;

            try {

                // An empty code or date returns a validation message before anything is sent. A
                // null one throws, leaves data null, and the method returns null.
                if (cdAcspa.isEmpty() || dtAcspaExecPrev.isEmpty()) {
                    return "Alguma informação necessária para o agendamento não foi informada, a operação não pôde ser concluída.";
                }

                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);
                jsObj.addProperty("cdAcspa", cdAcspa);
                jsObj.addProperty("dtAcspaExecPrev", dtAcspaExecPrev);

                data = new Gson().toJson(jsObj);

            } catch (Exception lException) {

            }

            if (data == null) {
                return lReturn;
            }

            httpConnection = new SynchronousHttpConnection();

            boolean commit = false;

            try {

                HttpUtil httpUtil = new HttpUtil();
                response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/askServerToCreateSchedule/"), data);

                commit = Util.extractResultFromJson(null, response);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e,context);
            } finally {

            }

            // Both a thrown exception and a refused commit end in the same failure message.
            if (commit) {
                lReturn = "";
            } else {
                lReturn = "Não foi possível realizar o agendamento. O servidor pode estar indisponível, tente novamente mais tarde.";
            }

        } else {

            lReturn = context.getString(R.string.Sem_conexao_com_internet);

        }

        return lReturn;
    }

    /**
     * Same flow and return values as doAgendamento, but it posts to a different endpoint and adds
     * three fields.
     */
    public static String doAgendamentoProcedimento(Context context, String uid, String cdPlaac, String cdAcspa, String cdAcao, String dtAcspaExecPrev,
                                                   String Cd_pssoa_prof_saude, String Nm_acspa_local_proc, String Ds_acspa_proc) {

        String lReturn = null;

        Log.d("Initializing doAgendamento", "SynchronousHttpConnection starting...");
        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            SynchronousHttpConnection httpConnection = null;
            String response = null;
            String data = null;

            try {

                if (cdAcspa.isEmpty() || dtAcspaExecPrev.isEmpty()) {
                    return "Alguma informação necessária para o agendamento não foi informada, a operação não pôde ser concluída.";
                }

                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);
                jsObj.addProperty("cdAcspa", cdAcspa);
                jsObj.addProperty("dtAcspaExecPrev", dtAcspaExecPrev);
                // The three extra properties keep the parameter names exactly as written,
                // including the capital first letter, as their JSON keys.
                jsObj.addProperty("Cd_pssoa_prof_saude", Cd_pssoa_prof_saude);
                jsObj.addProperty("Nm_acspa_local_proc", Nm_acspa_local_proc);
                jsObj.addProperty("Ds_acspa_proc", Ds_acspa_proc);

                data = new Gson().toJson(jsObj);

            } catch (Exception lException) {

            }

            if (data == null) {
                return lReturn;
            }

            httpConnection = new SynchronousHttpConnection();

            boolean commit = false;

            try {

                HttpUtil httpUtil = new HttpUtil();
                response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/askServerToCreateScheduleProcedimento/"), data);

                commit = Util.extractResultFromJson(null, response);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e,context);
            } finally {

            }

            if (commit) {
                lReturn = "";
            } else {
                lReturn = "Não foi possível realizar o agendamento. O servidor pode estar indisponível, tente novamente mais tarde.";
            }

        } else {

            lReturn = context.getString(R.string.Sem_conexao_com_internet);

        }

        return lReturn;
    }

    /**
     * Sets an alarm only when id_acao_perf_exec is non-empty, a planned date exists, the alert
     * hours are above zero, the alarm time is still in the future, and no real execution date is
     * recorded.
     */
    public void verifyAndCreateSchedule(Context context) {
        try {

            // The alert hours become the offset for the alarm time. Zero or a negative value sets
            // no alarm.
            int noAcspaAlert = Util.verifyIntNull(getNo_acspa_alert());
            String dtAcspaExecPrev = Util.verifyNull(getDt_acspa_exec_prev()).trim();
            String idAcaoPerfExec = Util.verifyNull(getId_acao_perf_exec());

            Calendar calPrev = null;
            Calendar calAtual = Calendar.getInstance();

            if (!idAcaoPerfExec.equals("")) {

                if (!dtAcspaExecPrev.isEmpty()) {
                    // If parsing fails, the exception goes to the catch at the end, and no alarm
                    // is set.
                    calPrev = Util.geraCalendar(dtAcspaExecPrev);
                }

                if (noAcspaAlert > 0 && calPrev != null) {

                    // calPrev is changed in place, so from here on it holds the alarm time rather
                    // than the planned time.
                    calPrev.add(Calendar.HOUR, noAcspaAlert*-1); // se 2 = 2 hrs antes

                    // An alarm time already in the past, or an action with a recorded real date,
                    // gets no alarm.
                    if (calPrev.after(calAtual) &&
                        Util.verifyNull(getDt_acspa_exec_real()).equals("")) {

                        Bundle b = new Bundle();

                        String title = Util.verifyNull(getNm_acao()).trim();
                        if (title.isEmpty()) {
                            title = "Notificação do HealthMap";
                        } else {
                            // A non-empty action name is shortened with Util.cutString at 29. An
                            // empty name falls back to the fixed title.
                            title = Util.cutString(title, 29, true);
                        }

                        // The comma is added only when a local exists, so "Clinic" with date text
                        // gives "Clinic, " followed by the date text, and an empty local gives the
                        // date text alone.
                        String localDataExtenso = Util.verifyNull(getNm_acspa_local_proc()).trim();
                        if (localDataExtenso.length() > 0) {
                            localDataExtenso += ", ";
                        }
                        localDataExtenso += Util.verifyNull(getAcspaDdataExtenso());

                        // The body is cut at 50. Only when both the local and the date text are
                        // empty does the procedure description become the body, and it is not cut.
                        String body = "";
                        if (!localDataExtenso.isEmpty()) {
                            body = Util.cutString(localDataExtenso, 50, true);
                        } else {
                            body = Util.verifyNull(getDs_acspa_proc()).trim();
                        }

                        // removeSchedules and removeAllSchedules fill the same extras in the same
                        // way, so any change here should be repeated there.
                        b.putString("title", title);
                        b.putString("body" , body);
                        b.putString("cdPlaac" , getCd_plaac());
                        b.putString("cdAcspa" , getCd_acspa());
                        b.putString("cdQuest" , getCd_quest());
                        b.putString("cdAcao" , getCd_acao());

                        // The alarm is set for the shifted time, which is planned time minus the
                        // alert hours.
                        Util.setupAlarm(context, calPrev, b);

                    }
                }

            }

        } catch (Exception ex) {
            Util.treatException(ex,TAG,"verifySchedule",null);
        }
    }

    /**
     * Builds the same time and extras as verifyAndCreateSchedule and passes them to
     * Util.removeAlarm. A null argument does nothing.
     */
    public static void removeSchedules(Context context, PlanoAcao pa) {
        try {

            if (pa!=null) {

                int noAcspaAlert = Util.verifyIntNull(pa.getNo_acspa_alert());
                String dtAcspaExecPrev = Util.verifyNull(pa.getDt_acspa_exec_prev()).trim();

                Calendar calPrev = null;

                if (!dtAcspaExecPrev.isEmpty()) {
                    calPrev = Util.geraCalendar(dtAcspaExecPrev);
                }

                // Nothing was scheduled without a planned date
                if (calPrev == null) {
                    return;
                }

                // There is no check that the hours are above zero, as verifyAndCreateSchedule has.
                // With zero hours the time passed on is the planned time itself.
                calPrev.add(Calendar.HOUR, noAcspaAlert*-1); // se 2 = 2 hrs antes

                Bundle b = new Bundle();

                String title = Util.verifyNull(pa.getNm_acao()).trim();
                if (title.isEmpty()) {
                    title = "Notificação do HealthMap";
                } else {
                    title = Util.cutString(title, 29, true);
                }

                String localDataExtenso = Util.verifyNull(pa.getNm_acspa_local_proc()).trim();
                if (localDataExtenso.length() > 0) {
                    localDataExtenso += ", ";
                }
                localDataExtenso += Util.verifyNull(pa.getAcspaDdataExtenso());

                String body = "";
                if (!localDataExtenso.isEmpty()) {
                    body = Util.cutString(localDataExtenso, 50, true);
                } else {
                    body = Util.verifyNull(pa.getDs_acspa_proc()).trim();
                }

                b.putString("title", title);
                b.putString("body" , body);
                b.putString("cdPlaac" , pa.getCd_plaac());
                b.putString("cdAcspa" , pa.getCd_acspa());
                b.putString("cdQuest" , pa.getCd_quest());
                b.putString("cdAcao" , pa.getCd_acao());

                // The title and body rules match those of the alarm creation, so the extras passed
                // here are built the same way.
                Util.removeAlarm(context, calPrev, b);

        }

        } catch (Exception ex) {
            Util.treatException(ex,context);
        }
    }

    /**
     * Removes every alarm built from the stored rows. Rows with no planned date or with alert
     * hours of zero or less are skipped.
     */
    public static void removeAllSchedules(Context context) {
        try {

            ArrayList<PlanoAcao> arr = getAllPlanoAcao(context);

            if (arr!=null) {

                for (PlanoAcao obj : arr) {
                    // Each row has its own try, so one date that cannot be parsed does not stop
                    // the alarms of the rows after it from being removed.
                    try {

                        int noAcspaAlert = Util.verifyIntNull(obj.getNo_acspa_alert());
                        String dtAcspaExecPrev = Util.verifyNull(obj.getDt_acspa_exec_prev()).trim();

                        Calendar calPrev = null;

                        if (!dtAcspaExecPrev.isEmpty()) {
                            calPrev = Util.geraCalendar(dtAcspaExecPrev);
                        }

                        // This matches the creation condition, except that no id_acao_perf_exec
                        // check is made.
                        if (noAcspaAlert > 0 && calPrev != null) {

                            calPrev.add(Calendar.HOUR, noAcspaAlert * -1); // se 2 = 2 hrs antes

                            Bundle b = new Bundle();

                            String title = Util.verifyNull(obj.getNm_acao()).trim();
                            if (title.isEmpty()) {
                                title = "Notificação do HealthMap";
                            } else {
                                title = Util.cutString(title, 29, true);
                            }

                            String localDataExtenso = Util.verifyNull(obj.getNm_acspa_local_proc()).trim();
                            if (localDataExtenso.length() > 0) {
                                localDataExtenso += ", ";
                            }
                            localDataExtenso += Util.verifyNull(obj.getAcspaDdataExtenso());

                            String body = "";
                            if (!localDataExtenso.isEmpty()) {
                                body = Util.cutString(localDataExtenso, 50, true);
                            } else {
                                body = Util.verifyNull(obj.getDs_acspa_proc()).trim();
                            }

                            b.putString("title", title);
                            b.putString("body" , body);
                            b.putString("cdPlaac" , obj.getCd_plaac());
                            b.putString("cdAcspa" , obj.getCd_acspa());
                            b.putString("cdQuest" , obj.getCd_quest());
                            b.putString("cdAcao" , obj.getCd_acao());

                            Util.removeAlarm(context, calPrev, b);

                    }

                    } catch (Exception ex) {
                        Util.treatException(ex,context);
                    }
                }

            }

        } catch (Exception ex) {
            Util.treatException(ex,context);
        }
    }

    /**
     * Returns a list built from the findAcoes response. It returns null when offline, when the
     * payload cannot be built, when the server refuses, or when the payload is not a JSON array.
     */
    public static ArrayList<PlanoAcao> findArrayListAcoes(Context context, String uid) {

        ArrayList<PlanoAcao> arr = null;

        Log.d("Initializing findArrayListAcoes", "SynchronousHttpConnection starting...");

        StringBuilder lSB = new StringBuilder();

        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            SynchronousHttpConnection httpConnection = null;
            boolean commit = false;
            String data = null;

            try {

                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);

                data = new Gson().toJson(jsObj);

            } catch (Exception lException) {

            }

            if (data == null) {
                return arr;
            }

            httpConnection = new SynchronousHttpConnection();
            String lReturn = null;

            try {

                HttpUtil httpUtil = new HttpUtil();
                String response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/findAcoes/"), data);

                // Passing lSB with true copies the response payload into lSB. The code below reads
                // the payload from there as JSON text.
                commit = Util.extractResultFromJson(lSB, response, true);

                if (commit) {

                    lReturn = lSB.toString();

                    JsonParser parser = new JsonParser();
                    // A payload that is not a JSON array throws ClassCastException here, which is
                    // caught, and arr stays null.
                    JsonArray jArr = (JsonArray) parser.parse(lReturn);
                    JsonObject jObj;
                    PlanoAcao item;

                    if (jArr!=null) {

                        // The list is created before the loop. If an element fails partway, the
                        // items read so far are still returned.
                        arr = new ArrayList<PlanoAcao>();

                        for (JsonElement jElem : jArr) {

                            jObj = jElem.getAsJsonObject();

                            item = new PlanoAcao();
                            // Each of the seven keys must be present with a value that reads as a
                            // string. A missing key throws, and the loop stops at that element.
                            item.setCd_acao(jObj.get("cdAcao").getAsString());
                            item.setNm_acao(jObj.get("nmAcao").getAsString());
                            item.setSt_acao(jObj.get("stAcao").getAsString());
                            item.setTp_acao(jObj.get("tpAcao").getAsString());
                            item.setCd_quest(jObj.get("cdQuest").getAsString());
                            item.setNm_quest(jObj.get("nmQuest").getAsString());
                            item.setTp_quest(jObj.get("tpQuest").getAsString());

                            arr.add(item);

                        }
                    }

                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e,context);
            } finally {

            }

        } else {
            context.getString(R.string.Sem_conexao_com_internet);
        }

        return arr;
    }

    /**
     * Calls the same findAcoes endpoint as findArrayListAcoes but keeps only a cdAcao-to-nmAcao
     * map. It returns null in the same cases.
     */
    public static Hashtable<String,String> findAcoes(Context context, String uid) {

        Hashtable<String,String> ht = null;

        Log.d("Initializing findAcoes", "SynchronousHttpConnection starting...");

        StringBuilder lSB = new StringBuilder();

        String s = Util.verifyNull(uid).trim();

        if (Util.isConnected(context)) {

            SynchronousHttpConnection httpConnection = null;
            boolean commit = false;
            String data = null;

            try {

                JsonObject jsObj = new JsonObject();
                jsObj.addProperty("aKEY","AKEY_PLACEHOLDER");
                jsObj.addProperty("userUniqueId", s);

                data = new Gson().toJson(jsObj);

            } catch (Exception lException) {

            }

            if (data == null) {
                return ht;
            }

            httpConnection = new SynchronousHttpConnection();
            String lReturn = null;

            try {

                HttpUtil httpUtil = new HttpUtil();
                String response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/findAcoes/"), data);

                commit = Util.extractResultFromJson(lSB, response, true);

                if (commit) {

                    lReturn = lSB.toString();

                    JsonParser parser = new JsonParser();
                    JsonArray jArr = (JsonArray) parser.parse(lReturn);
                    JsonObject jObj;

                    if (jArr!=null) {

                        ht = new Hashtable<String,String>();

                        for (JsonElement jElem : jArr) {

                            jObj = jElem.getAsJsonObject();

                            // A repeated cdAcao overwrites the earlier name, so the map keeps the
                            // last name read. A JSON null for either key makes getAsString throw,
                            // which ends the loop.
                            ht.put(jObj.get("cdAcao").getAsString(),
                                   jObj.get("nmAcao").getAsString());

                        }
                    }

                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e,context);
            } finally {

            }

        } else {
            context.getString(R.string.Sem_conexao_com_internet);
        }

        return ht;
    }

    /**
     * Returns "OK" when the server commits. Otherwise it returns the no-connection string when
     * offline, or error_msg for a null body, a failed post, or a refused commit.
     */
    public static String sendNovaAcaoToServer(Context context, String uid, JsonObject jsObj) {

        Log.d("Initializing sendNovaAcaoToServer", "SynchronousHttpConnection starting...");
        String lReturn = null;
        String data = null;

        StringBuilder lSB = new StringBuilder();

        String s = Util.verifyNull(uid).trim();
        boolean commit = false;

        if (Util.isConnected(context)) {

            if (jsObj != null) {

                try {

                    // These properties are added to the caller's own JsonObject, so the caller's
                    // object holds aKEY and userUniqueId after the call.
                    jsObj.addProperty("aKEY", "AKEY_PLACEHOLDER");
                    jsObj.addProperty("userUniqueId", s);

                    data = new Gson().toJson(jsObj);

                } catch (Exception ex) {

                }

            }

            // A null jsObj leaves data null and returns error_msg before any post.
            if (data == null) {
                lReturn = context.getString(R.string.error_msg);
                return lReturn;
            }

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                HttpUtil httpUtil = new HttpUtil();
                String response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/sendNovaAcaoToServer/"), data);

                commit = Util.extractResultFromJson(lSB, response, true);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e, context);
            } finally {

            }

        } else {
            lReturn = context.getString(R.string.Sem_conexao_com_internet);
        }

        // The offline message set above is kept, because it is neither null nor empty.
        if (commit) {
            lReturn = "OK";
        } else if (lReturn == null || lReturn.isEmpty()) {
            lReturn = context.getString(R.string.error_msg);
        }

        return lReturn;
    }

    /**
     * Returns "S" when the server commits and "N" in every other case, including when offline. The
     * caller therefore cannot tell a lack of connection apart from having no new content.
     */
    public static String checkForNewContent(Context context, String uid) {

        Log.d("Initializing checkForNewContent", "SynchronousHttpConnection starting...");
        String lReturn = null;
        String data = null;

        StringBuilder lSB = new StringBuilder();
        String s = Util.verifyNull(uid).trim();
        boolean commit = false;

        JsonObject jsObj = new JsonObject();

        if (Util.isConnected(context)) {

            if (jsObj != null) {

                try {

                    jsObj.addProperty("aKEY", "AKEY_PLACEHOLDER");
                    jsObj.addProperty("userUniqueId", s);

                    data = new Gson().toJson(jsObj);

                } catch (Exception ex) {

                }

            }

            if (data == null) {
                lReturn = context.getString(R.string.error_msg);
                return lReturn;
            }

            SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();

            try {

                HttpUtil httpUtil = new HttpUtil();
                String response = httpConnection.post(httpUtil.buildUrl(context, "/rest/syncronize/checkForNewContent/"), data);

                commit = Util.extractResultFromJson(lSB, response, true);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Util.treatException(e, context);
            } finally {

            }

        } else {
            context.getString(R.string.Sem_conexao_com_internet);
        }

        if (commit) {
            lReturn = "S";
        } else {
            lReturn = "N";
        }

        return lReturn;
    }

    /**
     * Static pass-through. The result comes from the DAO as is.
     */
    public static String getCdPlaacFromSqlite(Context context) {
        return new DAOPlanoAcao(context).getCdPlaacFromSqlite();
    }

    /**
     * Returns the DAO's count unchanged.
     */
    public static int getCount(Context context) {
        return new DAOPlanoAcao(context).getCount();
    }

    // =============================================================================================
    public class OpresItem {

        /**
         * OpresItem is an inner, non-static class, so each instance needs an enclosing PlanoAcao,
         * created as pa.new OpresItem(). findOpres returns a list of these.
         */
        String cdOpres;
        String nmOpres;
        String noOpresOrdem;
        String nmOpresImg;
        String stOpres;

        public String getCdOpres() {
            return cdOpres;
        }

        public void setCdOpres(String cdOpres) {
            this.cdOpres = cdOpres;
        }

        public String getNmOpres() {
            return nmOpres;
        }

        public void setNmOpres(String nmOpres) {
            this.nmOpres = nmOpres;
        }

        public String getNoOpresOrdem() {
            return noOpresOrdem;
        }

        public void setNoOpresOrdem(String noOpresOrdem) {
            this.noOpresOrdem = noOpresOrdem;
        }

        public String getNmOpresImg() {
            return nmOpresImg;
        }

        public void setNmOpresImg(String nmOpresImg) {
            this.nmOpresImg = nmOpresImg;
        }

        public String getStOpres() {
            return stOpres;
        }

        public void setStOpres(String stOpres) {
            this.stOpres = stOpres;
        }

    }

    /**
     * Resets most fields to null for reuse. acspa_cd_respc, cd_espmd, cd_pssoa_prof_saude, the
     * tolerance and goal fields, the grupo fields, cdQtnro, cd_qtnro, cdPssoaWeb and cdAvals are
     * left untouched, so a reused instance keeps them.
     */
    public void clear() {

        setCd_plaac(null);
        setDt_plaac_reg(null);
        setDt_plaac_ini(null);
        setDt_plaac_fim(null);
        setDt_plaac_fim_real(null);
        setSt_plaac(null);
        setId_plaac_synced(null);

        setCd_quest(null);
        setNm_quest(null);
        setDs_quest_ajuda(null);
        setDs_quest_formu(null);
        setSt_quest(null);
        setTp_quest(null);

        setCd_acao(null);
        setNm_acao(null);
        setSt_acao(null);
        setTp_acao(null);
        setId_acao_perf_exec(null);
        setTp_acao_infcp(null);
        setId_acao_envio_arqvo(null);

        setCd_acspa(null);
        setCd_respc(null);
        setDs_acspa_proc(null);
        setNm_acspa_local_proc(null);
        setAcspaDdataExtenso(null);
        setSt_acspa(null);
        setSt_acspa_original(null);
        setNm_acspa_resp_proc(null);
        setDs_acspa_proc_resul(null);

        setDt_acspa_exec_prev(null);
        setDt_acspa_exec_real(null);
        setNo_acspa_alert(null);

        setRespc_cd_quest(null);
        setRespc_cd_opres(null);
        setDt_respc_reg(null);
        setVl_respc_num_ini_1(null);
        setVl_respc_num_ini_2(null);
        setVl_respc_num_fim_1(null);
        setVl_respc_num_fim_2(null);
        setVl_respc_texto(null);
        setVl_respc_data(null);

        setCd_opres(null);
        setNm_opres(null);
        setNm_quest_alert(null);
        setNo_opres_ordem(null);
        setSt_opres(null);
        setVl_opres_fim_1(null);
        setVl_opres_fim_2(null);
        setVl_opres_ini_1(null);
        setVl_opres_ini_2(null);

        setOpres_cd_quest(null);

        setNm_quest_img(null);
        setNm_opres_img(null);

        setCd_usoff(null);

        setNo_qtqtr_ordem(null);
        setNo_gpqst_ordem(null);
        setCd_gpqst(null);
        setNm_gpqst(null);
        setId_qtnro_off(null);
        setId_qtqtr_obgtr(null);
    }
    // =============================================================================================

    public static ArrayList<Qtnro> getQtnro(Context context, String cdPlaac, String cdAcspa, String cdAcao) {
        // Looks up the Qtnro list for the given keys through the DAO.
        return new DAOPlanoAcao(context).getQtnro(cdPlaac,cdAcspa,cdAcao);
    }

    /**
     * Returns the DAO's tp_quest text, which callers can compare with the Tipo codes.
     */
    public static String getTpQuestPlano(Context context, String cdAcspa, String cdQuest) {
        return new DAOPlanoAcao(context).getTpQuestPlano(cdAcspa, cdQuest);
    }

    public static boolean getQtnroOff(Context context, String cdAcspa, String cdQtrno) {
        return new DAOPlanoAcao(context).getQtnroOff(cdAcspa,cdQtrno);
    }

    /**
     * Passes the cd_acspa key to the DAO and returns its boolean.
     */
    public static boolean updateQtnroSelecaoRadio(Context context, String cdAcspa) {
        return new DAOPlanoAcao(context).updateQtnroSelecaoRadio(cdAcspa);
    }

    public static ArrayList<PlanoAcao> getQuestObgtr(Context context, String cdAcspa) {
        return new DAOPlanoAcao(context).getQuestObgtr(cdAcspa);
    }

    /**
     * Note that the parameter order here is cd_acspa, cd_qtnro, cd_quest, and it is kept the same
     * in the DAO call.
     */
    public static boolean validarQuestao(Context context, String cd_acspa, String cd_qtnro, String cd_quest) {
        return new DAOPlanoAcao(context).validarQuestao(cd_acspa,cd_qtnro,cd_quest);
    }

    /**
     * Returns the DAO's string for the given action unchanged.
     */
    public static String naoRealizarAcao(Context context, String cdAcspa) {
       return new DAOPlanoAcao(context).naoRealizarAcao(cdAcspa);
    }


    /**
     * Question type codes stored as decimal strings. Compare them with equals against tp_quest,
     * never as numbers.
     */
    public static class Tipo {
        public static final String TEXTO = "1";
        /**
         * Together with OBJETIVA_NUMERO, the only types for which estaDentroMeta can report that a
         * goal was met.
         */
        public static final String NUMERO = "2";
        public static final String INTERVALO_NUMERICO = "3";
        public static final String PRESSAO_ARTERIAL = "4";
        public static final String DATA = "5";
        public static final String OBJETIVA_TEXTO = "6";
        public static final String OBJETIVA_NUMERO = "7";
        public static final String OBJETIVA_INTERVALO_NUMERICO = "8";
        public static final String OBJETIVA_PRESSAO_ARTERIAL = "9";
        public static final String MULTIPLA_ESCOLHA_TEXTO = "10";
        public static final String FORMULA = "11";
        public static final String SEXO = "12";
        public static final String IDADE = "13";
    }

}
