/*
 * Shows a full-screen company selection screen. Each time it is created, it deletes every stored
 * company URL. ifHaveEmpresaUrlGoToLoginPage opens the login screen if a company URL is stored; if
 * none is, it clears the stored company layouts.
 */
package br.com.telrenor.healthmapandroid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.com.telrenor.healthmapandroid.ActLogin;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaLayout;
import br.com.telrenor.healthmapandroid.dao.DAOEmpresaUrl;
import br.com.telrenor.healthmapandroid.neg.EmpresaUrl;
import br.com.telrenor.healthmapandroid_Dor.R;

public class ActMultiEmpresa extends Activity {	
	
	Context context;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_multi_empresa);
        DAOEmpresaUrl daoEmpresaUrl = new DAOEmpresaUrl(this.context);
        // Null selection arguments delete every stored company URL row.
        daoEmpresaUrl.delete(null, null);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void ifHaveEmpresaUrlGoToLoginPage(Context context) {
		EmpresaUrl empresaUrl = new DAOEmpresaUrl(context).getEmpresaUrl(null, null);
		if (empresaUrl != null) {
			Intent i = new Intent(context, ActLogin.class);
			// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing login screen in the
			// task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			context.startActivity(i);
		} else {
			DAOEmpresaLayout daoEmpresaLayout = new DAOEmpresaLayout(context);
			// No company URL is stored, so all stored company layouts are deleted as well.
			daoEmpresaLayout.delete(null);
		}
	}
	
	public void onClickValidarContraSenha(View v) {
		
	}
	
}
