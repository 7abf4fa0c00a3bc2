/*
 * Defines the app's SQLite schema as table and column name constants plus CREATE and ALTER
 * statement strings, and an SQLiteOpenHelper subclass that builds and migrates the database file.
 * The constructor first moves a database left in shared external storage into the app's private
 * database path, before the helper opens anything. When the helper opens the file, onCreate runs
 * the CREATE statements for a brand-new file, and onUpgrade applies version-gated steps against
 * the stored version. Those steps add columns, recreate tables, and rebuild plano_acao by copying
 * its shared columns through getCommonColumns. resetGeral drops the tables and reruns onCreate on
 * a database the caller supplies, and getGroupByColumns joins column names into a comma-separated
 * list.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import br.com.telrenor.healthmapandroid.dao.DAOEspecialista;
import br.com.telrenor.healthmapandroid.dao.DAOLogNotificacoes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CDatabase extends SQLiteOpenHelper {
	
	/**
	 * Tag passed to Util.treatException by every catch block in this class, so logged failures can
	 * be traced back to it.
	 */
	public static final String TAG = "CDatabase";
	/**
	 * Kept from the constructor so onUpgrade can show a CToast after a partial upgrade failure.
	 */
	public Context context = null;

	/**
	 * TABELAS
	 */
	public static final String TABLE_USER = "user";
	/**
	 * The DROP statements in onUpgrade and resetGeral spell table names as literals rather than
	 * using these constants, so renaming a constant here does not change what those statements
	 * drop.
	 */
	public static final String TABLE_CHAT = "chat";
	public static final String TABLE_ANXAC = "anxac";
	public static final String TABLE_EMPRESA_URL = "empresa_url";
	public static final String TABLE_MULTI_EMPSA = "multi_empsa";
	public static final String TABLE_EMPRESA_LAYOUT = "empresa_layout";
	public static final String TABLE_PLANO_ACAO = "plano_acao";
	public static final String TABLE_PLAAC = "plaac";
	public static final String TABLE_ACSPA = "acspa";
	public static final String TABLE_ACAO = "acao";
	public static final String TABLE_NVLPR = "nvlpr";
	public static final String TABLE_ALERT = "alert";
	public static final String TABLE_RICSD = "ricsd";
	public static final String TABLE_RESPC = "respc";
	public static final String TABLE_RMACA = "rmaca";
	public static final String TABLE_QUEST = "quest";
	public static final String TABLE_OPRES = "opres";
	public static final String TABLE_EMPSA = "empsa";
	public static final String TABLE_USOFF = "usoff";
	public static final String TABLE_QTNRO = "qtnro";
	public static final String TABLE_PRMUS = "prmus";
	/**
	 * The literal "Especialista" in onUpgrade's DROP must match this value; the table itself is
	 * built from DAOEspecialista.getQueryTable(), not from a statement in this class.
	 */
	public static final String TABLE_ESPECIALISTA = "Especialista";
    public static final String TABLE_CAMPANHA = "campanha";

	/**
	 * The file name is prefixed with ConfigEmpresaResources.empresa, so builds with different
	 * empresa values keep separate database files on the same device.
	 */
	public static final String DATABASE_NAME = ConfigEmpresaResources.empresa+"_db_isghmap.db";

	/**
	 * The helper compares this value with the version stored in the file; raising it makes
	 * onUpgrade run with the stored version as OLD_VERSION. Any column added here must also appear
	 * in the matching CREATE statement, because a fresh install runs only onCreate.
	 */
	public static final int DATABASE_VERSION = 154;
	
	/**
	 * ========================================================================
	 * 
	 * COLUNAS - TABELAS
	 * 
	 * ========================================================================
	 */
	
	/**
	 * Tabela: user
	 */
	public static final String COLUMN_USER_CD_USER = "cd_user";
	/**
	 * Declared UNIQUE in the user table, so a second row with the same non-null cd_wuuid is
	 * rejected.
	 */
	public static final String COLUMN_USER_CD_WUUID = "cd_wuuid";
	public static final String COLUMN_USER_DS_USER = "ds_user";
	public static final String COLUMN_USER_DS_USER_PASS = "ds_user_pass";
	public static final String COLUMN_USER_DS_USER_VLKEY = "ds_user_vlkey";
	public static final String COLUMN_USER_DS_USER_EMAIL = "ds_user_email";
	/**
	 * The column actually stored is id_user_loggd; queries must use this constant rather than a
	 * name derived from the constant's own name.
	 */
	public static final String COLUMN_USER_ID_USER_LOCKD = "id_user_loggd";
	public static final String COLUMN_USER_NO_USER_TEL_RES = "no_user_tel_res";
	public static final String COLUMN_USER_NO_USER_TEL_COM = "no_user_tel_com";
	public static final String COLUMN_USER_NO_USER_TEL_CEL = "no_user_tel_cel";
	public static final String COLUMN_USER_ID_USER_SEXO = "id_user_sexo";
	public static final String COLUMN_USER_URL_IMG = "url_img";
	public static final String COLUMN_USER_NO_USER_CPF = "no_user_cpf";
	/**
	 * Also declared UNIQUE, so each non-null tp_user value can appear in at most one user row.
	 * SQLite still allows several rows where it is NULL.
	 */
	public static final String COLUMN_USER_TP_USER = "tp_user";
	public static final String COLUMN_USER_ST_USER_CAD = "st_user_cad";
	public static final String COLUMN_USER_DS_USER_LOGIN = "ds_user_login";
	public static final String COLUMN_USER_DT_LAST_SYNC = "dt_last_sync";
	public static final String COLUMN_USER_DS_USER_REGID= "ds_user_regid";
	public static final String COLUMN_USER_DT_USER_NASCI= "dt_user_nasci";
	/**
	 * Part of CREATE_TABLE_USER for new files; older files gain it through
	 * DATABASE_ALTER_USER_116_1 in onUpgrade.
	 */
	public static final String COLUMN_USER_CD_EMPSA= "cd_empsa_clent";
	public static final String COLUMN_USER_CONFIG_URL = "config_url";
	public static final String COLUMN_USER_ID_EMPSA_TPCDS = "id_empsa_tpcds";
	/**
	 * Present in CREATE_TABLE_USER for new files and added by DATABASE_ALTER_USER_143 when
	 * upgrading from a version below 143.
	 */
	public static final String COLUMN_USER_DS_JWT = "ds_jwt";
	
	/**
	 * Tabela: chat
	 */
	public static final String COLUMN_CHAT_CD_CHAT = "cd_chat";
	public static final String COLUMN_CHAT_DT_CHAT_MSG = "dt_chat_msg";
	public static final String COLUMN_CHAT_DT_CHAT_MSG_RECEB = "dt_chat_msg_receb";
	public static final String COLUMN_CHAT_CD_PSSOA_GSTOR = "cd_pssoa_gstor";
	/**
	 * Maps to the column cd_pssoa_origm.
	 */
	public static final String COLUMN_CHAT_ID_ORIGM = "cd_pssoa_origm";
	public static final String COLUMN_CHAT_DS_CHAT_MSG = "ds_chat_msg";
	
	/**
	 * Tabela: plano_acao
	 */
	public static final String COLUMN_PLANOACAO_CD_PLANOACAO = "cd_planoacao";
	/**
	 * Exists only in the flattened plano_acao table.
	 */
	public static final String COLUMN_PLANOACAO_ID_SYNCED = "cd_planoacao_id_synced";	
	/**
	 * The plaac column names are used twice: inside plano_acao and in the standalone plaac table
	 * string.
	 */
	public static final String COLUMN_PLAAC_CD_PLAAC = "cd_plaac";
	public static final String COLUMN_PLAAC_DT_PLAAC_REG = "dt_plaac_reg";
	public static final String COLUMN_PLAAC_DT_PLAAC_INI = "dt_plaac_ini";
	public static final String COLUMN_PLAAC_DT_PLAAC_FIM = "dt_plaac_fim";
	public static final String COLUMN_PLAAC_DT_PLAAC_FIM_REAL = "dt_plaac_fim_real";
	public static final String COLUMN_PLAAC_ST_PLAAC = "st_plaac";
	
	/**
	 * Tabela: anxac
	 */
	public static final String COLUMN_ANXAC_CD_ANXAC = "cd_anxac";
	public static final String COLUMN_ANXAC_CD_ACSPA = "cd_acspa";
	public static final String COLUMN_ANXAC_CD_CHAT = "cd_chat";
	public static final String COLUMN_ANXAC_DS_ANXAC = "ds_anxac";
	public static final String COLUMN_ANXAC_TP_ANXAC = "tp_anxac";
	public static final String COLUMN_ANXAC_DS_ANXAC_URL = "ds_anxac_url";
	public static final String COLUMN_ANXAC_DS_ANXAC_URL_THUMB = "ds_anxac_url_thumb";
	public static final String COLUMN_ANXAC_DT_ANXAC_ENVIO = "dt_anxac_envio";
	public static final String COLUMN_ANXAC_CD_PSSOA_ENVIO = "cd_pssoa_envio";
	public static final String COLUMN_ANXAC_ID_ACAO_SYNC = "id_acao_sync";

	/**
	 * Tabela: multi_empsa
	 */
	public static final String COLUMN_MULTI_EMPSA_CD_MULTI_EMPSA= "cd_multi_empsa";
	public static final String COLUMN_MULTI_EMPSA_NM_MULTI_EMPSA = "nm_multi_empsa";
	public static final String COLUMN_MULTI_EMPSA_DS_TOKEN = "ds_token";

	/**
	 * Tabela: empresa_url
	 */
	public static final String COLUMN_EMPRESA_URL_CD_EMPRESA_URL = "cd_empresa_url";
	public static final String COLUMN_EMPRESA_URL_CD_EMPRESA_EXTRN= "cd_empresa_extrn";
	public static final String COLUMN_EMPRESA_URL_AMBIENTE= "ambiente";
	public static final String COLUMN_EMPRESA_URL_CHAVE= "chave";
	public static final String COLUMN_EMPRESA_URL_VALOR= "valor";

	/**
	 * Tabela: empresa_layout
	 */
	public static final String COLUMN_EMPRESA_LAYOUT_CD_EMPRESA_LAYOUT = "cd_empresa_layout";
	public static final String COLUMN_EMPRESA_LAYOUT_CD_EMPRESA_EXTRN= "cd_empresa_extrn";
	public static final String COLUMN_EMPRESA_LAYOUT_FILEPATH= "filepath";
	public static final String COLUMN_EMPRESA_LAYOUT_FILENAME= "filename";
	public static final String COLUMN_EMPRESA_LAYOUT_CHAVE= "chave";
	
	// Tabela: acspa
	public static final String COLUMN_ACSPA_CD_QTNRO = "cd_qtnro";
	public static final String COLUMN_ACSPA_CD_ACSPA = "cd_acspa";
	public static final String COLUMN_ACSPA_CD_AVALS = "cd_avals";
	public static final String COLUMN_ACSPA_ID_ACSPA_META_COMPR = "id_acspa_meta_compr";
	public static final String COLUMN_ACSPA_VL_ACSPA_META = "vl_acspa_meta";
	/**
	 * The stored column is st_avals, so it can collide with any other constant that also resolves
	 * to "st_avals".
	 */
	public static final String COLUMN_ACSPA_ST_ACSPA = "st_avals";
	public static final String COLUMN_ACSPA_CD_PSSOA_PROF_SAUDE = "cd_pssoa_prof_saude";
	public static final String COLUMN_ACSPA_NM_ACSPA_RESP_PROC = "nm_acspa_resp_proc";
	public static final String COLUMN_ACSPA_NM_ACSPA_LOCAL_PROC = "nm_acspa_local_proc";
	public static final String COLUMN_ACSPA_DS_ACSPA_PROC = "ds_acspa_proc";
	public static final String COLUMN_ACSPA_DS_ACSPA_PROC_RESUL = "ds_acspa_proc_resul";
	public static final String COLUMN_ACSPA_DATA_EXTENSO = "acspa_data_extenso";
	public static final String COLUMN_ACSPA_DT_ACSPA_EXEC_PREV = "dt_acspa_exec_prev";
	public static final String COLUMN_ACSPA_DT_ACSPA_EXEC_REAL = "dt_acspa_exec_real";
	public static final String COLUMN_ACSPA_NO_ACSPA_ALERT = "no_acspa_alert";
	/**
	 * Camel-case column that exists only in plano_acao.
	 */
	public static final String COLUMN_ACSPA_ST_ACSPA_ORIGNAL = "stAcspaOriginal";

	// Tabela: acao
	public static final String COLUMN_ACAO_CD_ACAO = "cd_acao";
	public static final String COLUMN_ACAO_ID_ACAO_META = "id_acao_meta";
	public static final String COLUMN_ACAO_ID_ACAO_ENVIO_ARQVO = "id_acao_envio_arqvo";
	public static final String COLUMN_ACAO_NM_ACAO = "nm_acao";
	public static final String COLUMN_ACAO_CD_ESPMD = "cd_espmd";
	public static final String COLUMN_ACAO_TP_ACAO = "tp_acao";
	public static final String COLUMN_ACAO_ST_ACAO = "st_acao";
	public static final String COLUMN_ACAO_ID_ACAO_PERF_EXEC = "id_acao_perf_exec";
	public static final String COLUMN_ACAO_TP_ACAO_INFCP= "tp_acao_infcp";
	public static final String COLUMN_ACAO_TP_ACAO_TOLER = "tp_acao_toler";
	public static final String COLUMN_ACAO_NO_ACAO_TOLER = "no_acao_toler";

	// Grupo
	public static final String COLUMN_GRUPO_NO_SESSAO = "no_grupo_sessao";
	/**
	 * These columns exist only in plano_acao.
	 */
	public static final String COLUMN_GRUPO_DS_TEMA = "ds_grupo_tema";
	public static final String COLUMN_GRUPO_DS_LOCAL = "ds_grupo_local";
	
	//Tabela: respc
	public static final String COLUMN_RESPC_CD_RESPC = "cd_respc";
	/**
	 * The respc_ prefix lets plano_acao hold a response's question and option ids next to the
	 * quest cd_quest and opres cd_opres columns without a duplicate column name.
	 */
	public static final String COLUMN_RESPC_CD_QUEST = "respc_cd_quest";
	public static final String COLUMN_RESPC_CD_OPRES = "respc_cd_opres";
	public static final String COLUMN_RESPC_VL_RESPC_NUM_INI_1 = "vl_respc_num_ini_1";
	public static final String COLUMN_RESPC_VL_RESPC_NUM_INI_2 = "vl_respc_num_ini_2";
	public static final String COLUMN_RESPC_VL_RESPC_NUM_FIM_1 = "vl_respc_num_fim_1";
	public static final String COLUMN_RESPC_VL_RESPC_NUM_FIM_2 = "vl_respc_num_fim_2";
	public static final String COLUMN_RESPC_VL_RESPC_TEXTO = "vl_respc_texto";
	public static final String COLUMN_RESPC_VL_RESPC_DATA = "vl_respc_data";
	public static final String COLUMN_RESPC_DT_RESPC_REG = "dt_respc_reg";
	
	// Tabela: nvlpr
	public static final String COLUMN_NVLPR_CD_NVLPR = "cd_nvlpr";
	public static final String COLUMN_NVLPR_NM_NVLPR = "nm_nvlpr";
	public static final String COLUMN_NVLPR_IMG_NVLPR_URL = "img_nvlpr_url";
	public static final String COLUMN_NVLPR_NO_NVLPR_PRCTG = "no_nvlpr_prctg";
	
	// Tabela: alert
	public static final String COLUMN_ALERT_CD_ALERT = "cd_alert";
	/**
	 * Same string as COLUMN_OPRES_CD_OPRES and COLUMN_QTNRO_CD_OPRES, so joins between these
	 * tables need table-qualified column names.
	 */
	public static final String COLUMN_ALERT_CD_OPRES = "cd_opres";
	public static final String COLUMN_ALERT_CD_ALQTN = "cd_alqtn";
	public static final String COLUMN_ALERT_ID_ALERT_READ = "id_alert_read";
	
	// Tabela: ricsd
	public static final String COLUMN_RICSD_CD_RICSD = "cd_ricsd";
	public static final String COLUMN_RICSD_NM_RICSD = "nm_ricsd";
	public static final String COLUMN_RICSD_IMG_RICSD_URL = "img_ricsd_url";

    // Tabela: campanha
    public static final String COLUMN_CAMPANHA_ID = "id";
    /**
     * Declared UNIQUE in campanha, so inserting a second row with the same non-null codigo fails
     * unless a conflict algorithm is given.
     */
    public static final String COLUMN_CAMPANHA_CODIGO = "codigo";
    public static final String COLUMN_CAMPANHA_NOME = "nome";
    public static final String COLUMN_CAMPANHA_DESCRICAO= "descricao";
    public static final String COLUMN_CAMPANHA_QUESTIONARIO = "questionario";
    public static final String COLUMN_CAMPANHA_STATUS = "status";
	
	// Tabela: quest
	public static final String COLUMN_QUEST_CD_QUEST = "cd_quest";
	public static final String COLUMN_QUEST_NM_QUEST = "nm_quest";
	public static final String COLUMN_QUEST_NM_QUEST_IMG = "nm_quest_img";
	public static final String COLUMN_QUEST_DS_QUEST_AJUDA = "ds_quest_ajuda";
	public static final String COLUMN_QUEST_DS_QUEST_FORMU = "ds_quest_formu";
	public static final String COLUMN_QUEST_ID_QUEST_RESP_AVUL = "id_quest_resp_avul";
	public static final String COLUMN_QUEST_TP_QUEST = "tp_quest";
	public static final String COLUMN_QUEST_ST_QUEST = "st_quest";
	
	// Tabela: opres
	public static final String COLUMN_OPRES_CD_OPRES = "cd_opres";
	public static final String COLUMN_OPRES_NM_OPRES = "nm_opres";
	public static final String COLUMN_OPRES_NM_OPRES_IMG = "nm_opres_img";
	public static final String COLUMN_OPRES_VL_OPRES_INI_1 = "vl_opres_ini_1";
	public static final String COLUMN_OPRES_VL_OPRES_INI_2 = "vl_opres_ini_2";
	public static final String COLUMN_OPRES_VL_OPRES_FIM_1 = "vl_opres_fim_1";
	public static final String COLUMN_OPRES_VL_OPRES_FIM_2 = "vl_opres_fim_2";
	public static final String COLUMN_OPRES_NM_QUEST_ALERT = "nm_quest_alert";
	public static final String COLUMN_OPRES_ST_OPRES = "st_opres";
	public static final String COLUMN_OPRES_NO_OPRES_ORDEM = "no_opres_ordem";
	
	// Tabela: empsa
	public static final String COLUMN_EMPSA_CD_EMPSA = "cd_empsa";
	public static final String COLUMN_EMPSA_NM_EMPSA = "nm_empsa";
	public static final String COLUMN_EMPSA_NM_EMPSA_CTSNA = "nm_empsa_ctsna";
	public static final String COLUMN_EMPSA_ST_EMPSA = "st_empsa";
	public static final String COLUMN_EMPSA_ID_QTNRO_DFULT = "id_qtnro_dfult";
	public static final String COLUMN_EMPSA_ID_QTNRO_OFF = "id_qtnro_off";
	public static final String COLUMN_EMPSA_DS_TERMO  = "ds_termo";
	public static final String COLUMN_EMPSA_DT_EMPSA_SYNC  = "dt_empsa_sync";
	public static final String COLUMN_EMPSA_CD_QTNRO  = "cd_qtnro";
	/**
	 * Same string as COLUMN_USER_ID_EMPSA_TPCDS. CREATE_TABLE_EMPSA uses the user constant, so
	 * editing either constant changes the empsa schema.
	 */
	public static final String COLUMN_EMPSA_ID_EMPSA_TPCDS  = "id_empsa_tpcds";
	public static final String COLUMN_EMPSA_ID_EMPSA_QTNRO_DOWND  = "id_empsa_qtnro_downd";
	public static final String COLUMN_EMPSA_DS_EMPSA_IDENT_HELP  = "ds_empsa_ident_help";
	
	// Tabela: usoff - Usuário Offline
	public static final String COLUMN_USOFF_CD_USOFF = "cd_usoff";
	public static final String COLUMN_USOFF_NM_USOFF = "nm_usoff";
	public static final String COLUMN_USOFF_NO_USOFF_CPF = "no_usoff_cpf";
	public static final String COLUMN_USOFF_DT_USOFF_NASCI = "dt_usoffnasci";
	public static final String COLUMN_USOFF_NO_USOFF_TEL_RES = "no_usoff_tel_res";
	public static final String COLUMN_USOFF_NO_USOFF_TEL_CEL = "no_usoff_tel_cel";
	public static final String COLUMN_USOFF_NO_USOFF_TEL_COM = "no_usoff_tel_com";
	public static final String COLUMN_USOFF_NM_USOFF_EMAIL = "nm_usoff_email";
	public static final String COLUMN_USOFF_ID_USOFF_SEXO = "id_usoff_sexo";
	public static final String COLUMN_USOFF_ID_USOFF_CAD = "id_usoff_cad";
	public static final String COLUMN_USOFF_CD_USOFF_EMPSA = "cd_usoff_empsa";
	public static final String COLUMN_USOFF_ID_USOFF_SINCR = "id_usoff_sincr";
	
	// Tabela: qtnro
	public static final String COLUMN_QTNRO_CD_QTNRO = "cd_qtnro";
	/**
	 * cd_qtnro, cd_empsa, cd_quest and cd_opres share their strings with constants of other
	 * tables, and all four sit in qtnro's composite primary key.
	 */
	public static final String COLUMN_QTNRO_CD_EMPSA = "cd_empsa";
	public static final String COLUMN_QTNRO_CD_GPQST = "cd_gpqst";
	public static final String COLUMN_QTNRO_NM_GPQST = "nm_gpqst";
	public static final String COLUMN_QTNRO_NO_GPQST_ORDEM = "no_gpqst_ordem";
	public static final String COLUMN_QTNRO_NO_QTQTR_ORDEM = "no_qtqtr_ordem";
	public static final String COLUMN_QTNRO_CD_QUEST = "cd_quest";
	public static final String COLUMN_QTNRO_NM_QUEST = "nm_quest";
	public static final String COLUMN_QTNRO_DS_QUEST_FORMU = "ds_quest_formu";
	public static final String COLUMN_QTNRO_TP_QUEST = "tp_quest";
	public static final String COLUMN_QTNRO_NM_QUEST_IMG = "nm_quest_img";
	public static final String COLUMN_QTNRO_CD_OPRES = "cd_opres";
	public static final String COLUMN_QTNRO_NM_OPRES = "nm_opres";
	public static final String COLUMN_QTNRO_NM_OPRES_IMG = "nm_opres_img";
	public static final String COLUMN_QTNRO_NO_OPRES_ORDEM = "no_opres_ordem";
	public static final String COLUMN_QTNRO_VL_OPRES_INI_1 = "vl_opres_ini_1";
	public static final String COLUMN_QTNRO_ID_QTQTR_OBGTR = "id_qtqtr_obgtr";
	public static final String COLUMN_QTNRO_ST_QUEST = "st_quest";
	public static final String COLUMN_QTNRO_ST_OPRES = "st_opres";

	// Tabela: prmus - Parâmetros de usuario
	public static final String COLUMN_PRMUS_CD_PRMUS = "cd_prmus";
	/**
	 * prmus stores free key/value pairs, with no uniqueness on ds_key.
	 */
	public static final String COLUMN_PRMUS_DS_KEY = "ds_key";
	public static final String COLUMN_PRMUS_DS_VALUE = "ds_value";
	
	// 85
	private static final String DATABASE_ALTER_PLANO_ACAO_85_1 = "ALTER TABLE plano_acao ADD COLUMN nm_quest_img text;";
	/**
	 * The numeric suffix in each ALTER name is the version gate that onUpgrade applies to it. For
	 * example, the 85 pair runs only when OLD_VERSION < 85, while the 100 statement runs when
	 * OLD_VERSION < 101.
	 */
	private static final String DATABASE_ALTER_PLANO_ACAO_85_2 = "ALTER TABLE plano_acao ADD COLUMN nm_opres_img text;";
	// 100
	private static final String DATABASE_ALTER_PLANO_ACAO_100_1 = "ALTER TABLE plano_acao ADD COLUMN cd_usoff integer;";
	// 116
	private static final String DATABASE_ALTER_USER_116_1 = "ALTER TABLE user ADD COLUMN cd_empsa_clent integer;";
	/**
	 * Added for files older than 116. The user table is never recreated in onUpgrade, so this
	 * ALTER is the only path for old files.
	 */
	private static final String DATABASE_ALTER_USER_116_2 = "ALTER TABLE user ADD COLUMN id_empsa_tpcds text;";
	// 117
	private static final String DATABASE_ALTER_EMPSA_117_1 = "ALTER TABLE empsa ADD COLUMN id_empsa_qtnro_downd text;";
	// 118
	private static final String DATABASE_ALTER_PLANO_ACAO_118_1 = "ALTER TABLE plano_acao ADD COLUMN no_qtqtr_ordem text;";
	/**
	 * Together these add to plano_acao the qtnro breadcrumb columns that CREATE_TABLE_PLANO_ACAO
	 * already declares for new files.
	 */
	private static final String DATABASE_ALTER_PLANO_ACAO_118_2 = "ALTER TABLE plano_acao ADD COLUMN no_gpqst_ordem text;";
	private static final String DATABASE_ALTER_PLANO_ACAO_118_3 = "ALTER TABLE plano_acao ADD COLUMN cd_gpqst text;";
	private static final String DATABASE_ALTER_PLANO_ACAO_118_4 = "ALTER TABLE plano_acao ADD COLUMN nm_gpqst text;";
	private static final String DATABASE_ALTER_PLANO_ACAO_118_5 = "ALTER TABLE plano_acao ADD COLUMN id_qtnro_off text;";
	// 119
	private static final String DATABASE_ALTER_PLANO_ACAO_119_1 = "ALTER TABLE plano_acao ADD COLUMN id_qtqtr_obgtr text;";
	/**
	 * onUpgrade runs this together with its plano_acao counterpart, only for stored versions 115
	 * through 118.
	 */
	private static final String DATABASE_ALTER_QTNRO_119_1 = "ALTER TABLE qtnro ADD COLUMN id_qtqtr_obgtr text;";
	// 124
	private static final String DATABASE_ALTER_PLANO_ACAO_124_1 = "ALTER TABLE plano_acao ADD COLUMN id_acao_envio_arqvo text;";
	// 127
	private static final String DATABASE_ALTER_QTNRO_127_1 = "ALTER TABLE qtnro ADD COLUMN st_quest text;";
	// 128 - Help de identificação
	private static final String DATABASE_ALTER_EMPSA_128_1 = "ALTER TABLE empsa ADD COLUMN ds_empsa_ident_help text;";
	// 129
	private static final String DATABASE_ALTER_QTNRO_129_1 = "ALTER TABLE qtnro ADD COLUMN st_opres text;";
	// 143
	private static final String DATABASE_ALTER_USER_143 = "ALTER TABLE user ADD COLUMN ds_jwt text;";

	/**
	 * Every data column is nullable text except cd_empsa_clent. Two table-level UNIQUE constraints
	 * cover cd_wuuid and tp_user.
	 */
	private static final String CREATE_TABLE_USER = " create table "
			+ TABLE_USER + " (" + COLUMN_USER_CD_USER
			+ " integer primary key autoincrement, " + COLUMN_USER_CD_WUUID + " text null, "
			+ COLUMN_USER_DS_USER + " text null, "
			+ COLUMN_USER_DS_USER_PASS + " text null, "
			+ COLUMN_USER_DS_USER_VLKEY + " text null, "
			+ COLUMN_USER_DS_USER_EMAIL + " text null, "
			+ COLUMN_USER_ID_USER_LOCKD + " text null, "
			+ COLUMN_USER_NO_USER_TEL_RES + " text null, "
			+ COLUMN_USER_NO_USER_TEL_COM + " text null, "
			+ COLUMN_USER_NO_USER_TEL_CEL + " text null, "
			+ COLUMN_USER_ID_USER_SEXO + " text null, "
			+ COLUMN_USER_URL_IMG + " text null, "
			+ COLUMN_USER_NO_USER_CPF + " text null, "
			+ COLUMN_USER_TP_USER + " text null, "
			+ COLUMN_USER_ST_USER_CAD + " text null, "
			+ COLUMN_USER_DS_USER_LOGIN + " text null, "
			+ COLUMN_USER_DT_LAST_SYNC + " text null, "
			+ COLUMN_USER_DS_USER_REGID + " text null, "
			+ COLUMN_USER_DT_USER_NASCI + " text null, "
			+ COLUMN_USER_CONFIG_URL + " text null, "
			+ COLUMN_USER_CD_EMPSA + " integer null, "
			+ COLUMN_USER_ID_EMPSA_TPCDS + " text null, "
			+ COLUMN_USER_DS_JWT + " text null, "
			+ " UNIQUE("+ COLUMN_USER_CD_WUUID +"),"
			+ " UNIQUE("+ COLUMN_USER_TP_USER +")"
			+ " );";

	/**
	 * The foreign key cascades chat rows when their user row is deleted. It takes effect only
	 * while foreign-key enforcement is on for the connection, which SQLite leaves off by default.
	 */
	private static final String CREATE_TABLE_CHAT = " create table "
			+ TABLE_CHAT + " (" + COLUMN_CHAT_CD_CHAT
			+ " integer primary key autoincrement, " + COLUMN_CHAT_DT_CHAT_MSG + " text null, "
			+ COLUMN_CHAT_DT_CHAT_MSG_RECEB + " text null, "
			+ COLUMN_CHAT_CD_PSSOA_GSTOR + " text null, "
			+ COLUMN_CHAT_ID_ORIGM + " text null, "
			+ COLUMN_CHAT_DS_CHAT_MSG + " text null, "
			+" FOREIGN KEY("+ COLUMN_CHAT_CD_PSSOA_GSTOR +") REFERENCES "+ TABLE_USER +"("+ COLUMN_USER_CD_USER+") ON DELETE CASCADE );";

	/**
	 * A single denormalized table that holds, per row, columns of plaac, acspa, acao, grupo,
	 * quest, opres, respc and the qtnro breadcrumb. Its column list must match the constants used
	 * by the ALTERs and by getCommonColumns when plano_acao is rebuilt in onUpgrade.
	 */
	private static final String CREATE_TABLE_PLANO_ACAO = " create table "
			+ TABLE_PLANO_ACAO + " (" + COLUMN_PLANOACAO_CD_PLANOACAO
			+ " integer primary key autoincrement, "
			+ COLUMN_PLANOACAO_ID_SYNCED + " text null,"
			+ /*PLAAC*/ COLUMN_PLAAC_CD_PLAAC + " integer null,"
			+ COLUMN_PLAAC_DT_PLAAC_REG + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_INI + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_FIM + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_FIM_REAL + " text null, "
			+ COLUMN_PLAAC_ST_PLAAC + " text null,"/*End plaac*/
			+ COLUMN_ACSPA_ST_ACSPA_ORIGNAL + " text null, "
			+ /*ACONS-ACSPA*/ COLUMN_ACSPA_CD_AVALS + " integer null, "
			+ COLUMN_ACSPA_CD_QTNRO + " integer null, "
			+ COLUMN_ACSPA_CD_ACSPA + " integer null, "
			+ COLUMN_RESPC_CD_RESPC + " integer null, "
			+ COLUMN_ACSPA_NM_ACSPA_RESP_PROC + " text null, "
			+ COLUMN_ACSPA_NM_ACSPA_LOCAL_PROC + " text null, "
			+ COLUMN_ACSPA_ST_ACSPA + " text null, "
			+ COLUMN_ACSPA_DS_ACSPA_PROC + " text null, "
			+ COLUMN_ACSPA_DS_ACSPA_PROC_RESUL + " text null, "
			+ COLUMN_ACSPA_DATA_EXTENSO + " text null, "
			+ COLUMN_ACSPA_DT_ACSPA_EXEC_PREV + " text null, "
			+ COLUMN_ACSPA_NO_ACSPA_ALERT + " integer null, "
			+ COLUMN_ACSPA_DT_ACSPA_EXEC_REAL + " text null, "
			+ COLUMN_ACSPA_VL_ACSPA_META + " text null, "
			+ COLUMN_ACSPA_ID_ACSPA_META_COMPR + " text null, "
			+ COLUMN_ACSPA_CD_PSSOA_PROF_SAUDE + " text null,"/*End ACONS-ACSPA*/
			+ /*ACONS-ACAO*/ COLUMN_ACAO_CD_ACAO + " integer null, "
			+ COLUMN_ACAO_ID_ACAO_PERF_EXEC + " text null, "
			+ COLUMN_ACAO_NM_ACAO + " text null, "
			+ COLUMN_ACAO_TP_ACAO + " text null, "
			+ COLUMN_ACAO_ST_ACAO + " text null, "

			+ COLUMN_ACAO_TP_ACAO_INFCP + " text null, "

			+ COLUMN_ACAO_TP_ACAO_TOLER + " text null, "
			+ COLUMN_ACAO_NO_ACAO_TOLER + " text null, "

			+ COLUMN_ACAO_ID_ACAO_META + " text null, "

			+ COLUMN_ACAO_CD_ESPMD + " text null, "
			+ COLUMN_ACAO_ID_ACAO_ENVIO_ARQVO + " text null, "/*End ACONS-ACAO*/

			+ /*Grupo*/ COLUMN_GRUPO_NO_SESSAO + " text null, "
			+ COLUMN_GRUPO_DS_TEMA + " text null, "
			+ COLUMN_GRUPO_DS_LOCAL + " text null, "/*End Grupo*/

			+ /*ACONS-QUEST*/ COLUMN_QUEST_CD_QUEST + " integer null, "
			+ COLUMN_QUEST_NM_QUEST + " text null, "
			+ COLUMN_QUEST_DS_QUEST_AJUDA + " text null, "
			+ COLUMN_QUEST_DS_QUEST_FORMU + " text null, "
			+ COLUMN_QUEST_ID_QUEST_RESP_AVUL + " text null, "
			+ COLUMN_QUEST_TP_QUEST + " text null, "
			+ COLUMN_QUEST_ST_QUEST + " text null, "
			+ COLUMN_QUEST_NM_QUEST_IMG + " text null, "/*End ACONS-QUEST*/

			+ /*ACONS-OPRES*/ COLUMN_OPRES_CD_OPRES + " integer null, "
			+ COLUMN_RESPC_CD_OPRES + " integer null, "
			+ COLUMN_RESPC_CD_QUEST + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_INI_1 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_INI_2 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_FIM_1 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_FIM_2 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_TEXTO + " text null, "
			+ COLUMN_RESPC_VL_RESPC_DATA + " text null, "
			+ COLUMN_RESPC_DT_RESPC_REG + " text null, "
			+ COLUMN_OPRES_NM_OPRES + " text null, "
			+ COLUMN_OPRES_VL_OPRES_INI_1 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_INI_2 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_FIM_1 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_FIM_2 + " integer null, "
			+ COLUMN_OPRES_NM_QUEST_ALERT + " text null, "
			+ COLUMN_OPRES_ST_OPRES + " text null, "
			+ COLUMN_OPRES_NO_OPRES_ORDEM + " integer null, "
			+ COLUMN_OPRES_NM_OPRES_IMG + " text null, "
			+ COLUMN_USOFF_CD_USOFF + " integer null, "/*End ACONS-OPRES*/
			+ /*Breadcumb*/ COLUMN_QTNRO_NO_QTQTR_ORDEM + " text null, "
			+ COLUMN_QTNRO_NO_GPQST_ORDEM + " text null, "
			+ COLUMN_QTNRO_CD_GPQST + " text null, "
			+ COLUMN_QTNRO_NM_GPQST + " text null, "
			+ COLUMN_EMPSA_ID_QTNRO_OFF + " text null, "
			+ COLUMN_QTNRO_ID_QTQTR_OBGTR + " text null"
			+ ");";
					
	/**
	 * Only the id is an integer key; image URL and percentage are plain columns.
	 */
	private static final String CREATE_TABLE_NVLPR = " create table "
			+ TABLE_NVLPR + " (" + COLUMN_NVLPR_CD_NVLPR
			+ " integer primary key autoincrement, " + COLUMN_NVLPR_NM_NVLPR + " text null, "
			+ COLUMN_NVLPR_IMG_NVLPR_URL + " text null, "
			+ COLUMN_NVLPR_NO_NVLPR_PRCTG + " integer null"
			+ ");";
	
	/**
	 * The alert's read flag and both reference ids are stored as text, not integers.
	 */
	private static final String CREATE_TABLE_ALERT = " create table "
			+ TABLE_ALERT + " (" + COLUMN_ALERT_CD_ALERT
			+ " integer primary key autoincrement, " + COLUMN_ALERT_ID_ALERT_READ + " text null, "
			+ COLUMN_ALERT_CD_ALQTN + " text null, "
			+ COLUMN_ALERT_CD_OPRES + " text null"
			+ ");";
	
	private static final String CREATE_TABLE_RICSD = " create table "
			+ TABLE_RICSD + " (" + COLUMN_RICSD_CD_RICSD
			+ " integer primary key autoincrement, " + COLUMN_RICSD_NM_RICSD + " text null, "
			+ COLUMN_RICSD_IMG_RICSD_URL + " text null"
			+ ");";
	
	/**
	 * cd_quest is a plain integer primary key without autoincrement. Supplied ids are stored as
	 * given, and omitting one lets SQLite assign the next rowid.
	 */
	private static final String CREATE_TABLE_QUEST = " create table "
			+ TABLE_QUEST + " ("
			+ COLUMN_QUEST_CD_QUEST + " integer primary key, "
			+ COLUMN_QUEST_NM_QUEST + " text null, "
			+ COLUMN_QUEST_DS_QUEST_AJUDA + " text null, "
			+ COLUMN_QUEST_DS_QUEST_FORMU + " text null, "
			+ COLUMN_QUEST_TP_QUEST + " text null, "
			+ COLUMN_QUEST_ST_QUEST + " text null,"
			+ COLUMN_QUEST_NM_QUEST_IMG + " text null"
			+ ");";
	
	/**
	 * Each option row points at a quest row and cascades with it when enforcement is on; option
	 * ids are kept as supplied.
	 */
	private static final String CREATE_TABLE_OPRES = " create table "
			+ TABLE_OPRES + " ("
			+ COLUMN_OPRES_CD_OPRES + " integer primary key, "
			+ COLUMN_QUEST_CD_QUEST + " integer null, "
			+ COLUMN_OPRES_NM_OPRES + " text null, "
			+ COLUMN_OPRES_VL_OPRES_INI_1 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_INI_2 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_FIM_1 + " integer null, "
			+ COLUMN_OPRES_VL_OPRES_FIM_2 + " integer null, "
			+ COLUMN_OPRES_NM_QUEST_ALERT + " text null, "
			+ COLUMN_OPRES_ST_OPRES + " text null, "
			+ COLUMN_OPRES_NO_OPRES_ORDEM + " integer null, "   
			+ COLUMN_OPRES_NM_OPRES_IMG + " text null, "
			+" FOREIGN KEY("+ COLUMN_QUEST_CD_QUEST +") REFERENCES "+ TABLE_QUEST +"("+ COLUMN_QUEST_CD_QUEST+") ON DELETE CASCADE );";
	
	/**
	 * cd_quest is NOT NULL here, so a response cannot be stored without a question id. cd_opres is
	 * optional and references opres.
	 */
	private static final String CREATE_TABLE_RESPC = " create table "
			+ TABLE_RESPC + " ("
			+ COLUMN_RESPC_CD_RESPC + " integer primary key, "
			+ COLUMN_QUEST_CD_QUEST + " integer not null, "
			+ COLUMN_OPRES_CD_OPRES + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_INI_1 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_INI_2 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_FIM_1 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_NUM_FIM_2 + " integer null, "
			+ COLUMN_RESPC_VL_RESPC_TEXTO + " text null, "
			+ COLUMN_RESPC_VL_RESPC_DATA + " text null, "
			+ COLUMN_RESPC_DT_RESPC_REG + " text null, "   
			+" FOREIGN KEY("+ COLUMN_QUEST_CD_QUEST +") REFERENCES "+ TABLE_QUEST +"("+ COLUMN_QUEST_CD_QUEST+") ON DELETE CASCADE , "
			+" FOREIGN KEY("+ COLUMN_OPRES_CD_OPRES +") REFERENCES "+ TABLE_OPRES +"("+ COLUMN_OPRES_CD_OPRES+") ON DELETE CASCADE "
			+"); ";   
	
	/**
	 * The action references its question and is deleted with it when cascades are enforced.
	 */
	private static final String CREATE_TABLE_ACAO = " create table "
			+ TABLE_ACAO + " ("
			+ COLUMN_ACAO_CD_ACAO + " integer primary key, "
			+ COLUMN_QUEST_CD_QUEST + " integer null, "
          
			+ COLUMN_ACAO_NM_ACAO + " text null, "   
			+ COLUMN_ACAO_TP_ACAO + " text null, " 
			+ COLUMN_ACAO_ST_ACAO + " text null, "
              
			+" FOREIGN KEY("+ COLUMN_QUEST_CD_QUEST +") REFERENCES "+ TABLE_QUEST +"("+ COLUMN_QUEST_CD_QUEST+") ON DELETE CASCADE "
			+");"; 
	
	/**
	 * References plaac, acao and respc, each with ON DELETE CASCADE, so removing any parent
	 * removes the linked acspa rows when enforcement is on.
	 */
	private static final String CREATE_TABLE_ACSPA = " create table "
			+ TABLE_ACSPA + " ("
			+ COLUMN_ACSPA_CD_ACSPA + " integer primary key, "
			+ COLUMN_PLAAC_CD_PLAAC + " integer null, "
			+ COLUMN_ACAO_CD_ACAO + " integer null, "
			+ COLUMN_RESPC_CD_RESPC + " integer null, "  
			+ COLUMN_ACSPA_NM_ACSPA_RESP_PROC + " text null, "
			+ COLUMN_ACSPA_NM_ACSPA_LOCAL_PROC + " text null, "
			+ COLUMN_ACSPA_ST_ACSPA + " text null, "
			+ COLUMN_ACSPA_DS_ACSPA_PROC + " text null, "
			+ COLUMN_ACSPA_DS_ACSPA_PROC_RESUL + " text null, "
			+ COLUMN_ACSPA_DATA_EXTENSO + " text null, "
			+ COLUMN_ACSPA_DT_ACSPA_EXEC_PREV + " text null, "
			+ COLUMN_ACSPA_DT_ACSPA_EXEC_REAL + " text null, "
			+ COLUMN_ACSPA_CD_PSSOA_PROF_SAUDE + " text null, "
			+" FOREIGN KEY("+ COLUMN_PLAAC_CD_PLAAC +") REFERENCES "+ TABLE_PLAAC +"("+ COLUMN_PLAAC_CD_PLAAC+") ON DELETE CASCADE , "  
			+" FOREIGN KEY("+ COLUMN_ACAO_CD_ACAO +") REFERENCES "+ TABLE_ACAO +"("+ COLUMN_ACAO_CD_ACAO+") ON DELETE CASCADE , " 
			+" FOREIGN KEY("+ COLUMN_RESPC_CD_RESPC +") REFERENCES "+ TABLE_RESPC +"("+ COLUMN_RESPC_CD_RESPC+") ON DELETE CASCADE "
			+"); ";
	
	/**
	 * Link table whose composite primary key allows each respc/acspa pair only once.
	 */
	private static final String CREATE_TABLE_RMACA = "create table "
			+ TABLE_RMACA + " ("
			+ COLUMN_RESPC_CD_RESPC + " integer null, "  
			+ COLUMN_ACSPA_CD_ACSPA + " integer null, " 
			+ " PRIMARY KEY ( "
			+ COLUMN_RESPC_CD_RESPC + " , "
			+ COLUMN_ACSPA_CD_ACSPA
			+ ") );";
	
	/**
	 * Standalone plaac table whose column names repeat those embedded in plano_acao.
	 */
	private static final String CREATE_TABLE_PLAAC = "create table "
			+ TABLE_PLAAC + " ("
			+ COLUMN_PLAAC_CD_PLAAC + " integer primary key, "
			+ COLUMN_PLAAC_DT_PLAAC_REG + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_INI + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_FIM + " text null, "
			+ COLUMN_PLAAC_DT_PLAAC_FIM_REAL + " text null, "
			+ COLUMN_PLAAC_ST_PLAAC + " text null"
			+    ");";  
	
	/**
	 * Includes id_empsa_qtnro_downd and ds_empsa_ident_help. Files rebuilt by the version-115 step
	 * therefore already have them, and the 117 and 128 ALTERs are skipped for stored versions
	 * below 115.
	 */
	private static final String CREATE_TABLE_EMPSA = "create table "
			+ TABLE_EMPSA + " ("
			
			+ COLUMN_EMPSA_CD_EMPSA + " integer primary key, "
			+ COLUMN_EMPSA_NM_EMPSA + " text null, "
			+ COLUMN_EMPSA_NM_EMPSA_CTSNA + " text null, "
			+ COLUMN_EMPSA_ST_EMPSA + " text null, "
			+ COLUMN_EMPSA_CD_QTNRO + " integer null, "
			+ COLUMN_EMPSA_ID_QTNRO_DFULT + " text null, "
			+ COLUMN_EMPSA_ID_QTNRO_OFF + " text null, "
			+ COLUMN_EMPSA_DS_TERMO + " text null, "
			+ COLUMN_EMPSA_DT_EMPSA_SYNC + " text null, "
			+ COLUMN_USER_ID_EMPSA_TPCDS + " text null, "
			+ COLUMN_EMPSA_ID_EMPSA_QTNRO_DOWND + " text null, "
			+ COLUMN_EMPSA_DS_EMPSA_IDENT_HELP + " text null"
			+ ");";

	/**
	 * cd_usoff uses AUTOINCREMENT, so local offline-user ids are assigned on insert and not reused
	 * after deletion.
	 */
	private static final String CREATE_TABLE_USOFF = "create table "
		+ TABLE_USOFF + " ("
		
		+ COLUMN_USOFF_CD_USOFF + " integer primary key autoincrement, "
		+ COLUMN_USOFF_NM_USOFF + " text null, "
		+ COLUMN_USOFF_NO_USOFF_CPF + " text null, "
		+ COLUMN_USOFF_DT_USOFF_NASCI + " text null, "
		+ COLUMN_USOFF_NO_USOFF_TEL_RES + " text null, "
		+ COLUMN_USOFF_NO_USOFF_TEL_CEL + " text null, "
		+ COLUMN_USOFF_NO_USOFF_TEL_COM + " text null, "
		+ COLUMN_USOFF_NM_USOFF_EMAIL + " text null, "
		+ COLUMN_USOFF_ID_USOFF_SEXO + " text null, "
		+ COLUMN_USOFF_ID_USOFF_CAD + " text null, "
		+ COLUMN_USOFF_CD_USOFF_EMPSA + " text null, "
		+ COLUMN_USOFF_ID_USOFF_SINCR + " text null" 
		
		+ ")";
	
	/**
	 * The five-column composite key allows one row per questionnaire, company, group, question and
	 * option combination. Because cd_empsa and cd_opres are nullable, SQLite treats rows with NULL
	 * in them as distinct, so duplicates of such rows are not rejected.
	 */
	private static final String CREATE_TABLE_QTNRO = "create table "
			+ TABLE_QTNRO + " ("
			
			+ "" + COLUMN_QTNRO_CD_QTNRO + " integer,"
			+ "" + COLUMN_QTNRO_CD_EMPSA + " integer null, "
			+ "" + COLUMN_QTNRO_CD_GPQST + " integer, " 
			+ "" + COLUMN_QTNRO_NO_GPQST_ORDEM + " integer, "
			+ "" + COLUMN_QTNRO_NO_QTQTR_ORDEM + " integer, "

			+ "" + COLUMN_QTNRO_CD_QUEST + " integer, " 
			+ "" + COLUMN_QTNRO_NM_QUEST + " text null, "
			+ "" + COLUMN_QTNRO_NM_QUEST_IMG + " text null, "
			+ "" + COLUMN_QTNRO_DS_QUEST_FORMU + " text null, "
			+ "" + COLUMN_QTNRO_TP_QUEST + " text null, "

			+ "" + COLUMN_QTNRO_CD_OPRES + " integer null, "
			+ "" + COLUMN_QTNRO_NM_OPRES + " text null, "
			+ "" + COLUMN_QTNRO_NM_OPRES_IMG + " text null, "
			
			+ "" + COLUMN_QTNRO_NO_OPRES_ORDEM + " integer, "   
			+ "" + COLUMN_QTNRO_VL_OPRES_INI_1 + " text, "
			+ "" + COLUMN_QTNRO_ID_QTQTR_OBGTR + " text, "
			+ "" + COLUMN_QTNRO_ST_QUEST + " text, "
			+ "" + COLUMN_QTNRO_ST_OPRES + " text, "
			
			+ " PRIMARY KEY ( " 
			+ COLUMN_QTNRO_CD_QTNRO + " , "
			+ COLUMN_QTNRO_CD_EMPSA + ","
			+ COLUMN_QTNRO_CD_GPQST + "," 
			+ COLUMN_QTNRO_CD_QUEST + ","  
			+ COLUMN_QTNRO_CD_OPRES
			+ ") );";

	/**
	 * tabela empresa_url
	 */
	private static final String CREATE_TABLE_EMPRESA_URL = " create table "
			+ TABLE_EMPRESA_URL + " (" + COLUMN_EMPRESA_URL_CD_EMPRESA_URL
			+ " integer primary key autoincrement, " + COLUMN_EMPRESA_URL_CD_EMPRESA_EXTRN
			+ " integer null, " + COLUMN_EMPRESA_URL_AMBIENTE + " text null, "
			+ COLUMN_EMPRESA_URL_CHAVE + " text null,"
			+ COLUMN_EMPRESA_URL_VALOR + " text null, UNIQUE("+ COLUMN_EMPRESA_URL_CD_EMPRESA_URL +")"+" );";

	/**
	 * tabela empresa_layout
	 */
	private static final String CREATE_TABLE_EMPRESA_LAYOUT = " create table "
			+ TABLE_EMPRESA_LAYOUT + " (" + COLUMN_EMPRESA_LAYOUT_CD_EMPRESA_LAYOUT
			+ " integer primary key autoincrement, " + COLUMN_EMPRESA_LAYOUT_CD_EMPRESA_EXTRN
			+ " integer null, " + COLUMN_EMPRESA_LAYOUT_FILEPATH + " text null, "
			+ COLUMN_EMPRESA_LAYOUT_FILENAME + " text null,"
			+ COLUMN_EMPRESA_LAYOUT_CHAVE + " text null );";

	/**
	 * tabela multi_empsa - armazena token
	 *
	 */
	private static final String CREATE_TABLE_MULTI_EMPSA= " create table "
			+ TABLE_MULTI_EMPSA+ " (" + COLUMN_MULTI_EMPSA_CD_MULTI_EMPSA
			+ " integer primary key autoincrement, "+ COLUMN_MULTI_EMPSA_NM_MULTI_EMPSA + " text null, "
			+ COLUMN_MULTI_EMPSA_DS_TOKEN + " text null, UNIQUE("+ COLUMN_MULTI_EMPSA_CD_MULTI_EMPSA +"), UNIQUE("+ COLUMN_MULTI_EMPSA_DS_TOKEN
			+") );";

	/**
	 * Attachment rows link to either an acspa or a chat id through plain integer columns with no
	 * foreign keys.
	 */
	private static final String CREATE_TABLE_ANXAC= " create table "
			+ TABLE_ANXAC+ " (" + COLUMN_ANXAC_CD_ANXAC
			+ " integer primary key autoincrement, "+ COLUMN_ANXAC_CD_ACSPA + " integer null, "
			+ COLUMN_ANXAC_CD_CHAT + " integer null, "+ COLUMN_ANXAC_DS_ANXAC + " text null, "
			+ COLUMN_ANXAC_DS_ANXAC_URL + " text null, "+ COLUMN_ANXAC_DT_ANXAC_ENVIO + " text null, "
			+ COLUMN_ANXAC_CD_PSSOA_ENVIO + " text null, "
			+ COLUMN_ANXAC_ID_ACAO_SYNC + " text null, "
			+ COLUMN_ANXAC_TP_ANXAC + " text null, "
			+ COLUMN_ANXAC_DS_ANXAC_URL_THUMB + " text null"+" );";

	/**
	 * cd_prmus is an integer primary key without autoincrement.
	 */
	private static final String CREATE_TABLE_PRMUS= " create table "
			+ TABLE_PRMUS+ " (" + COLUMN_PRMUS_CD_PRMUS
			+ " integer primary key, "+ COLUMN_PRMUS_DS_KEY + " text null, "
			+ COLUMN_PRMUS_DS_VALUE + " text null );";

	/**
	 * Uses IF NOT EXISTS, which is what lets onUpgrade run it on every upgrade without failing on
	 * files that already have campanha.
	 */
	private static final String CREATE_TABLE_CAMPANHA = " create table if not exists "
			+ TABLE_CAMPANHA + " (" + COLUMN_CAMPANHA_ID
			+ " integer primary key autoincrement, " + COLUMN_CAMPANHA_CODIGO + " text null, "
			+ COLUMN_CAMPANHA_NOME + " text null, "
			+ COLUMN_CAMPANHA_DESCRICAO + " text null, "
			+ COLUMN_CAMPANHA_QUESTIONARIO + " text null, "
			+ COLUMN_CAMPANHA_STATUS + " text null, "
			+ " UNIQUE(" + COLUMN_CAMPANHA_CODIGO + ")"
			+ " );";
	
	/**
	 * CONSTRUTOR
	 * 
	 * @param context
	 */
	public CDatabase(Context context) {
		// SQLiteOpenHelper does not open the file here; it opens lazily on the first
		// getReadableDatabase or getWritableDatabase call. That is why the copy below can run
		// before the helper ever touches the file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// An install that kept the database in shared storage moves it into the app's own once.
		java.io.File antigo = new java.io.File(Environment.getExternalStorageDirectory()
			+ "/"+ ConfigEmpresaResources.empresa+"/db_isghmap.db");
		// Resolves the path under which the helper will look for DATABASE_NAME.
		java.io.File atual = context.getDatabasePath(DATABASE_NAME);
		// Copies only when the old file exists and no database is at the new path yet, so a
		// database already in place is never overwritten.
		if (antigo.exists() && !atual.exists()) {
			// The databases directory may not exist on first run, and FileOutputStream would fail
			// without it.
			atual.getParentFile().mkdirs();
			try (java.io.InputStream in = new java.io.FileInputStream(antigo);
				 java.io.OutputStream out = new java.io.FileOutputStream(atual)) {
				// Streams 8192-byte chunks until read returns -1 at end of file, so the copy does
				// not depend on the file's size.
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
				// The old file is deleted only after every byte has been written without an
				// exception.
				antigo.delete();
			} catch (Exception e) {
				// Removes a partly written copy, so the next constructor call sees no file at the
				// new path and retries from the old file.
				atual.delete();
				Util.treatException(e, TAG, "CDatabase()", "");
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The statements run in order. An exception from any of them skips the remaining ones and
		// is passed to Util.treatException without being rethrown.
		try {
			
			database.execSQL(CREATE_TABLE_USER);
			database.execSQL(CREATE_TABLE_CHAT);
			database.execSQL(CREATE_TABLE_PLANO_ACAO);
			database.execSQL(CREATE_TABLE_NVLPR);
			database.execSQL(CREATE_TABLE_ALERT);
			database.execSQL(CREATE_TABLE_RICSD);
			database.execSQL(CREATE_TABLE_QUEST);
			database.execSQL(CREATE_TABLE_OPRES);
			database.execSQL(CREATE_TABLE_EMPSA);
			database.execSQL(CREATE_TABLE_QTNRO);			
			database.execSQL(CREATE_TABLE_USOFF);
			database.execSQL(CREATE_TABLE_ANXAC);
			database.execSQL(CREATE_TABLE_MULTI_EMPSA);
			database.execSQL(CREATE_TABLE_EMPRESA_URL);
			database.execSQL(CREATE_TABLE_EMPRESA_LAYOUT);
			database.execSQL(CREATE_TABLE_PRMUS);
			// The Especialista and notification-log table definitions come from their DAO classes
			// rather than from strings in this class.
			database.execSQL(DAOEspecialista.getQueryTable());
			database.execSQL(CREATE_TABLE_CAMPANHA);
			database.execSQL(DAOLogNotificacoes.getQueryTable());
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "onCreate()", "");
		}
		
		/**
		 *  GERAR ID DA APLICAÇÃO...
		 */
		try {			
			// Util.APP_UNIQUE_KEY is set to the first four characters of what Util.verifyNull
			// returns for a fresh random UUID. This happens only when onCreate runs, meaning on a
			// new file or through resetGeral.
			final UUID uuid = UUID.randomUUID();		
			Util.APP_UNIQUE_KEY = Util.verifyNull(uuid).substring(0,
					4);	
		} catch (Exception e) {
			Util.treatException(e, TAG, "onCreate: UUID.randomUUID:", null);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int OLD_VERSION, int NEW_VERSION) {
		// Collects messages from the individually caught steps below; if anything was appended,
		// the user is shown a toast after the upgrade.
		StringBuilder erro = new StringBuilder();
		try {

			// Each gate tests the stored version, so a file several versions behind runs every
			// step it has missed. For example, a file at 120 skips the gates for 85, 101, 115,
			// 116, 117, 118 and 119. It then runs the 124 ALTER and the anxac create, the 127, 128
			// and 129 ALTERs, the Especialista rebuild, the 136, 137, 138 and 142 creates, the 143
			// ALTER, campanha and the log table.
			if (OLD_VERSION < 85) {
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_85_1);
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_85_2);
			}

			if (OLD_VERSION < 101) {
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_100_1);
			}

			// Files older than 115 have empsa, qtnro and usoff recreated empty from the current
			// CREATE statements, so rows in those tables are lost. plano_acao is rebuilt with its
			// data kept.
			if (OLD_VERSION < 115) {
				database.execSQL("DROP TABLE IF EXISTS empsa");
				database.execSQL(CREATE_TABLE_EMPSA);
				
				database.execSQL("DROP TABLE IF EXISTS qtnro");
				database.execSQL(CREATE_TABLE_QTNRO);
				
				database.execSQL("DROP TABLE IF EXISTS usoff");
				database.execSQL(CREATE_TABLE_USOFF);
				
				// SQLite cannot restructure a table in place, so the old table is renamed, the
				// current layout is created under the original name, and rows are copied back.
				database.execSQL("ALTER TABLE plano_acao RENAME to plano_acao_aux");
				database.execSQL(CREATE_TABLE_PLANO_ACAO);	
				// Only column names present in both the old and new plano_acao are copied. New
				// columns stay NULL and columns that no longer exist are dropped.
				String colunas = getCommonColumns(database, "plano_acao_aux", "plano_acao");
				database.execSQL("INSERT INTO plano_acao (" + colunas + ") SELECT " + colunas + " FROM plano_acao_aux");
				database.execSQL("DROP TABLE IF EXISTS plano_acao_aux");
			}

			// Needed for every file older than 116, because the user table is not recreated by the
			// version-115 step.
			if (OLD_VERSION < 116) {
				database.execSQL(DATABASE_ALTER_USER_116_1);
				database.execSQL(DATABASE_ALTER_USER_116_2);
			}

			// The >= 115 lower bound skips files that the version-115 step just recreated from
			// current CREATE statements, which already contain these columns. Adding an existing
			// column makes SQLite's ALTER fail with a duplicate column error.
			if (OLD_VERSION >= 115 && OLD_VERSION < 117) {
				database.execSQL(DATABASE_ALTER_EMPSA_117_1);
			}

			if (OLD_VERSION >= 115 && OLD_VERSION < 118) {
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_118_1);
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_118_2);
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_118_3);
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_118_4);
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_118_5);
			}

			if (OLD_VERSION >= 115 && OLD_VERSION < 119) {
				database.execSQL(DATABASE_ALTER_PLANO_ACAO_119_1);
				database.execSQL(DATABASE_ALTER_QTNRO_119_1);
			}

			// The anxac table is created for every file below 126. The plano_acao column is added
			// only for files of at least 115, because a freshly rebuilt plano_acao already has it.
			if (OLD_VERSION < 126) {
				if (OLD_VERSION >= 115) {
					database.execSQL(DATABASE_ALTER_PLANO_ACAO_124_1);
				}
				database.execSQL(CREATE_TABLE_ANXAC);
			}

			if (OLD_VERSION >= 115 && OLD_VERSION < 127) {
				database.execSQL(DATABASE_ALTER_QTNRO_127_1);
			}

			if (OLD_VERSION >= 115 && OLD_VERSION < 128) {
				database.execSQL(DATABASE_ALTER_EMPSA_128_1);
			}

			if (OLD_VERSION >= 115 && OLD_VERSION < 129) {
				database.execSQL(DATABASE_ALTER_QTNRO_129_1);
			}

			// Files at 134 or below lose their Especialista table and get it recreated empty from
			// DAOEspecialista.
			if (OLD_VERSION <= 134) {
				database.execSQL("DROP TABLE IF EXISTS Especialista");
				database.execSQL(DAOEspecialista.getQueryTable());
			}

			// Tables added in later versions are created only for files older than the version
			// that introduced them; these statements have no IF NOT EXISTS.
			if (OLD_VERSION < 136) {
				database.execSQL(CREATE_TABLE_MULTI_EMPSA);
			}

			if (OLD_VERSION < 137) {
				database.execSQL(CREATE_TABLE_EMPRESA_URL);
			}

			if (OLD_VERSION < 138) {
				database.execSQL(CREATE_TABLE_EMPRESA_LAYOUT);
			}
			
			if (OLD_VERSION < 142) {
				database.execSQL(CREATE_TABLE_PRMUS);
			}

			// With DATABASE_VERSION at 154 this block always runs. Each step has its own catch, so
			// a failure is logged and recorded in erro instead of aborting the upgrade.
			if (NEW_VERSION <= 154) {
				if (OLD_VERSION < 143) {
					try {
						database.execSQL(DATABASE_ALTER_USER_143);
					} catch (Exception e) {
						Util.treatException(e, TAG, "onUpgrade: DATABASE_ALTER_USER_143:", null);
						erro.append(" - DATABASE_ALTER_USER_143 "+e.getMessage());
					}
				}
				try {
					// Runs on every upgrade; the IF NOT EXISTS in the statement keeps it from
					// failing when campanha exists.
					database.execSQL(CREATE_TABLE_CAMPANHA);
				} catch (Exception e) {
					Util.treatException(e, TAG, "onUpgrade: CREATE_TABLE_CAMPANHA:", null);
					erro.append(" - CREATE_TABLE_CAMPANHA "+e.getMessage());
				}
			}

			try {
				// Runs on every upgrade. A failure here is logged but not added to erro, so it
				// alone triggers no toast.
				database.execSQL(DAOLogNotificacoes.getQueryTable());
			} catch (Exception e) {
				Util.treatException(e, TAG, "onUpgrade: DAOLogNotificacoes:", null);
			}
			
		} catch (Exception e) {
			// Rethrowing makes SQLiteOpenHelper roll back the upgrade transaction and leave the
			// stored version unchanged, so the next open retries the whole upgrade from the same
			// OLD_VERSION.
			Util.treatException(e, TAG, "onUpgrade()", "");
			erro.append(" - GENERICO "+e.getMessage());
			throw new RuntimeException(e);
		}
		
		// Reached only when the outer block did not throw, meaning one of the individually caught
		// steps failed but the upgrade was committed.
		if (erro.length() > 0) {
			CToast.show(context,
				"Erro na atualização do banco", 1);
		}
	}
	
	/**
	 * Returns the comma-separated names of columns present in both tables, in the column order of
	 * the from table. For example, if from has (cd_planoacao, nm_quest_img, x) and to has
	 * cd_planoacao and nm_quest_img, the result is "cd_planoacao, nm_quest_img". If the tables
	 * share no column, the result is empty.
	 */
	private static String getCommonColumns(SQLiteDatabase database, String from, String to) {
		Set<String> destino = new HashSet<String>();
		Cursor c = database.rawQuery("PRAGMA table_info(" + to + ")", null);
		try {
			while (c.moveToNext()) {
				destino.add(c.getString(1));
			}
		} finally {
			c.close();
		}
		StringBuilder colunas = new StringBuilder();
		// Scanning from second keeps the column order of the source table; each name is added with
		// a leading ", " except the first.
		c = database.rawQuery("PRAGMA table_info(" + from + ")", null);
		try {
			while (c.moveToNext()) {
				String nome = c.getString(1);
				if (destino.contains(nome)) {
					if (colunas.length() > 0) {
						colunas.append(", ");
					}
					colunas.append(nome);
				}
			}
		} finally {
			c.close();
		}
		return colunas.toString();
	}

	/**
	 * Drops the listed tables and rebuilds them through onCreate, which also generates a new
	 * APP_UNIQUE_KEY. It returns true unless a DROP throws, because onCreate catches its own
	 * exceptions and never signals a failed CREATE to this method.
	 */
	public boolean resetGeral(SQLiteDatabase database){
		
		boolean success = false;
		
		try {
			
			// Drop+Create
			database.execSQL("DROP TABLE IF EXISTS user");
			database.execSQL("DROP TABLE IF EXISTS chat");
			database.execSQL("DROP TABLE IF EXISTS plano_acao");
			database.execSQL("DROP TABLE IF EXISTS nvlpr");
			database.execSQL("DROP TABLE IF EXISTS alert");
			database.execSQL("DROP TABLE IF EXISTS ricsd");
			database.execSQL("DROP TABLE IF EXISTS quest");
			database.execSQL("DROP TABLE IF EXISTS opres");
			database.execSQL("DROP TABLE IF EXISTS empsa");
			database.execSQL("DROP TABLE IF EXISTS qtnro");
			database.execSQL("DROP TABLE IF EXISTS usoff");
			database.execSQL("DROP TABLE IF EXISTS anxac");
			database.execSQL("DROP TABLE IF EXISTS multi_empsa");
			database.execSQL("DROP TABLE IF EXISTS empresa_url");
			database.execSQL("DROP TABLE IF EXISTS empresa_layout");
			database.execSQL("DROP TABLE IF EXISTS prmus");
            database.execSQL("DROP TABLE IF EXISTS campanha");
			// Reuses the same creation path as a fresh install, so the rebuilt schema matches the
			// current CREATE statements.
			onCreate(database);
			
			success = true;
			
		} catch (Exception e) {
			Util.treatException(e, TAG, "resetGeral()", "");
		}
		
		return success;
	}

	/**
	 * Joins the names with ", " in array order, for example {"cd_quest", "cd_opres"} gives
	 * "cd_quest, cd_opres". A null or empty array gives an empty string, and null elements are
	 * appended as the text "null".
	 */
	public static String getGroupByColumns(String[] columns) {
		String groups = "";
		if (columns != null && columns.length > 0) {
			for (String column: columns) {
				if (!groups.isEmpty()) {
					groups += ", ";
				}
				groups += column;
			}
		}
		return groups;
	}
} // Class CDatabase
