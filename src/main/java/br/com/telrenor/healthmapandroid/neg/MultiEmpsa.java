/*
 * Registers a company from a token and switches the app's launcher alias.
 * `syncHwValidateTokenEmpresa` fetches a JSON array from a remote service and stores each element
 * as a URL entry. When every insert succeeds, it calls `syncEmpresaLayout`, which reads the stored
 * HOST entry for `Util.AMBIENTE_2`, so that step depends on the first. `syncEmpresaLayout` then
 * downloads three images and records their local paths. The result is a message string: empty
 * means success, and anything else is a localized error text. `toggleActivityAlias` stands apart:
 * it enables one of three activity aliases and disables the others.
 */
package br.com.telrenor.healthmapandroid.neg;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import br.com.telrenor.healthmapandroid.automacao.SynchronousHttpConnection;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid_Dor.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;

public class MultiEmpsa {

	private String cdMultiEmpsa;
	private String nmMultiEmpsa;
	private String dsToken;
	
	public String getCdMultiEmpsa() {
		return cdMultiEmpsa;
	}
	public void setCdMultiEmpsa(String cdMultiEmpsa) {
		this.cdMultiEmpsa = cdMultiEmpsa;
	}
	public String getNmMultiEmpsa() {
		return nmMultiEmpsa;
	}
	public void setNmMultiEmpsa(String nmMultiEmpsa) {
		this.nmMultiEmpsa = nmMultiEmpsa;
	}
	public String getDsToken() {
		return dsToken;
	}
	public void setDsToken(String dsToken) {
		this.dsToken = dsToken;
	}
	
	/**
	 * Returns "" on success; on failure returns a localized message chosen by the failure kind.
	 * The token is trimmed and lower-cased before going into the query, so " ABC " is sent as
	 * "abc".
	 */
	public String syncHwValidateTokenEmpresa (Context context, String token) {
		
		String response = "";
		boolean commit = true;
		SynchronousHttpConnection httpConnection = new SynchronousHttpConnection();
		DAOEmpresaUrl daoEmpresaUrl = new DAOEmpresaUrl(context);
		// Runs before the request is sent, so its effect stays even when validation later fails.
		daoEmpresaUrl.delete(null, null);
		
		try {
			// The endpoint can be overridden through the `healthmap.token.url` system property;
			// otherwise the built-in default is used.
			String jsonResponse = httpConnection.get(System.getProperty("healthmap.token.url", "https://healthweb.example/api/rest/empresaurl")
					+ "?token=" + token.trim().toLowerCase());
			JsonParser parser = new JsonParser();
			// A response that is not a JSON array throws here and ends in the catch-all branch
			// with the generic error.
			JsonArray jArr = (JsonArray) parser.parse(jsonResponse);
			EmpresaUrl empresaUrl = null;
			JsonObject obj = null;
			JsonObject objEmpresa = null;
			if (jArr.size() == 0) {
				commit = false;
				response = context.getString(R.string.identificacao_empresa_nao_cadatrada);
			} else {
				for(JsonElement jelem : jArr) {
					obj = jelem.getAsJsonObject();
					// Every element needs an "Empresa" object and the string fields below. A
					// missing key makes `get` return null, which throws and ends in the generic
					// error.
					objEmpresa = obj.get("Empresa").getAsJsonObject();
					empresaUrl = new EmpresaUrl();
					empresaUrl.setAmbiente(obj.get("Ambiente").getAsString());
					empresaUrl.setChave(obj.get("Chave").getAsString());
					empresaUrl.setValor(obj.get("Valor").getAsString());
					empresaUrl.setIdEmpresa(obj.get("IdEmpresa").getAsString());
					empresaUrl.setCdEmpresaExtrn(objEmpresa.get("CdEmpresaExtrn").getAsString());
					// Once one insert fails, short-circuiting skips every later `add`. With three
					// elements and a failing second insert, the first row stays stored, the third
					// is never written, and the layout download is skipped.
					commit = ((commit == true) && (daoEmpresaUrl.add(empresaUrl) > 0) ? true : false);
				}
			}
			if (commit == true) {
				// The layout download runs only after all URL rows are stored, because it reads
				// the HOST entry from them.
				commit = ((new MultiEmpsa().syncEmpresaLayout(context) == false) ? false : true);
				if (commit == false) {
					response = context.getString(R.string.falha_ao_baixar_layout);
					new DAOEmpresaUrl(context).delete(null, null);
				}
			}
	
		} catch (IllegalStateException e) {
			// Also covers `getAsJsonObject` or `getAsString` on an element of the wrong JSON type;
			// no specific message is set, so the generic one is used below.
			Util.treatException(e, context);
			commit = false;
		} catch (IOException e) {
			Util.treatException(e, context);
			commit = false;
			// Only network failures get the "server unavailable" text.
			response = context.getString(R.string.O_servidor_parece_estar_indisponivel_tente_novamente_em_instantes);
		} catch (Exception e) {
			Util.treatException(e, context);
			commit = false;
		}
		// Fallback for failures that set no specific message.
		if (commit == false && response.isEmpty())
			response = context.getString(R.string.error_msg);
		if (commit)
			new ActLogin().comecarConfiguracoesIniciais();

		return response;
	}
	
	/**
	 * Enables the component named package + "." + `pAlias` among the three known aliases and
	 * disables the other two. For example, "hm_dor" enables `hm_dor` and disables `hm_healthmap`
	 * and `hm_unimedgoiania`. An unknown alias disables all three, and a null alias throws and
	 * returns false. `DONT_KILL_APP` keeps the running app alive during the switch.
	 */
	public boolean toggleActivityAlias(Context context, String pAlias) {

		try {
			
			boolean retorno = true;
			PackageManager pm = context.getPackageManager();

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String _packageName = context.getPackageName();
			
			ComponentName _config = new ComponentName(_packageName, _packageName + "." + "hm_healthmap");
			if (pAlias.equals("hm_healthmap"))
				pm.setComponentEnabledSetting(_config, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(_config, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
			ComponentName _config1 = new ComponentName(_packageName, _packageName + "." + "hm_unimedgoiania");

			if (pAlias.equals("hm_unimedgoiania"))
				pm.setComponentEnabledSetting(_config1, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(_config1, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

			ComponentName _config2 = new ComponentName(_packageName, _packageName + "." + "hm_dor");
			if (pAlias.equals("hm_dor"))
				pm.setComponentEnabledSetting(_config2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			else
				pm.setComponentEnabledSetting(_config2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
			// Restart the launchers so the changed alias shows up
			try {
		        Intent i = new Intent(Intent.ACTION_MAIN);
		        i.addCategory(Intent.CATEGORY_HOME);
		        i.addCategory(Intent.CATEGORY_DEFAULT);
		        // Lists every activity that answers the home intent, and each one's package is
		        // passed to `killBackgroundProcesses`. Errors here are only handled and do not
		        // change the returned true.
		        List<ResolveInfo> procInfos = pm.queryIntentActivities(i, 0);

		        for(ResolveInfo ri : procInfos)
		        {
		          if (ri.activityInfo != null)
		          {
		            am.killBackgroundProcesses(ri.activityInfo.packageName);  
		          }
		        }
			} catch (Exception e) {
				Util.treatException(e, context);
			}
			return retorno;
		} catch (Exception e) {
			Util.treatException(e, context);
			return false;
		}
	}
	
	/**
	 * Always returns true when it finishes; a lookup or download error that throws reaches the
	 * caller instead. Each image becomes a row only when `saveImage` returns a non-empty path, so
	 * a failed download leaves that key with no row.
	 */
	public boolean syncEmpresaLayout (Context context) {
		
		// Cached resources and stored layout rows are cleared before downloading, so no old row
		// survives for a key whose new download fails.
		ConfigEmpresaResources.clear();
		DAOEmpresaLayout daoEmpresaLayout = new DAOEmpresaLayout(context);
		daoEmpresaLayout.delete(null); 
		DAOEmpresaUrl daoEmpresaUrl = new DAOEmpresaUrl(context);
		
		// If no HOST entry exists and this returns null, the next line throws.
		EmpresaUrl empresaUrl = daoEmpresaUrl.getEmpresaUrl(Util.AMBIENTE_2, EmpresaUrl.CHAVE.HOST.toString());
		String baseUrl = empresaUrl.getValor();
		String cdEmpresaExterno = empresaUrl.getCdEmpresaExtrn();
		String urlImgLgd = baseUrl + "/cdownload?table=EMPSA_APP_LGD&id=" + cdEmpresaExterno;
		String urlImgLnp = baseUrl + "/cdownload?table=EMPSA_APP_LNP&id=" + cdEmpresaExterno;
		String urlImgLrp = baseUrl + "/cdownload?table=EMPSA_APP_LRP&id=" + cdEmpresaExterno;
		String uri = "";
		
		uri = Util.saveImage(context, urlImgLgd, "EMPSA_APP_LGD", "png", 100, 0, 0);
		if (uri != null && !uri.isEmpty()) {
			EmpresaLayout empresaLayout = new EmpresaLayout();
			empresaLayout.setChave("EMPSA_APP_LGD");
			empresaLayout.setFilename("EMPSA_APP_LGD");
			empresaLayout.setFilepath(uri);
			daoEmpresaLayout.add(empresaLayout);
		}
		uri = Util.saveImage(context, urlImgLnp, "EMPSA_APP_LNP", "png", 100, 0, 0);
		if (uri != null && !uri.isEmpty()) {
			EmpresaLayout empresaLayout = new EmpresaLayout();
			empresaLayout.setChave("EMPSA_APP_LNP");
			empresaLayout.setFilename("EMPSA_APP_LNP");
			empresaLayout.setFilepath(uri);
			daoEmpresaLayout.add(empresaLayout);
		}
		uri = Util.saveImage(context, urlImgLrp, "EMPSA_APP_LRP", "png", 100, 0, 0);
		if (uri != null && !uri.isEmpty()) {
			EmpresaLayout empresaLayout = new EmpresaLayout();
			empresaLayout.setChave("EMPSA_APP_LRP");
			empresaLayout.setFilename("EMPSA_APP_LRP");
			empresaLayout.setFilepath(uri);
			daoEmpresaLayout.add(empresaLayout);
		}
		return true;
	}
}
