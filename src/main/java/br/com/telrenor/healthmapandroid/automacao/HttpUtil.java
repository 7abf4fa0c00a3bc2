/*
 * Builds request URLs by putting the HOST value stored in the database for an environment in front
 * of relative endpoints. Absolute endpoints pass through unchanged.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.content.Context;

import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.EmpresaUrl;

public class HttpUtil {

	public HttpUtil(){
		
	}
	
	public String buildUrl(Context context, String pUrlEndpoint){
		return this.buildUrl(context, Util.AMBIENTE_2, pUrlEndpoint);
	}
	
	public String buildUrl(Context context, String pAmbiente, String pUrlEndpoint){
		String url = "";
		
		// A null input returns an empty string.
		if (pUrlEndpoint == null || context == null || pAmbiente == null)
			return url;
		
		if (pUrlEndpoint.startsWith("http://") || pUrlEndpoint.startsWith("https://") || pUrlEndpoint.startsWith("www."))
			return pUrlEndpoint;
		else{
			
			EmpresaUrl empresaUrl = new DAOEmpresaUrl(context).getEmpresaUrl(pAmbiente, EmpresaUrl.CHAVE.HOST.toString());
			
			// With no HOST row the result stays "".
			if (empresaUrl != null){
				url = empresaUrl.getValor();
				
				if (!pUrlEndpoint.startsWith("/"))
					url += "/";
				
				url += pUrlEndpoint;
			}			
		}
		return url;
	}
	
}
