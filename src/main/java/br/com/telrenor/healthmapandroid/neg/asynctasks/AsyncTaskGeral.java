package br.com.telrenor.healthmapandroid.neg.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.telrenor.healthmapandroid.automacao.ActGeral;
import br.com.telrenor.healthmapandroid.automacao.FragmentGeral;
import br.com.telrenor.healthmapandroid.automacao.SplashScreenHelper;
import br.com.telrenor.healthmapandroid.automacao.Util;

/**
 * Pode ser utilizado em <b>Activities</b> e <b>Fragments</b> que necessitam de <b>AsyncTask</b>.
 * 
 * Usar para fazer {@link ActGeral#prepareViews()} em activities 
 * e {@link FragmentGeral#prepareViews()} em fragments. 
 * Por padrao ja faz o processo {@link SplashScreenHelper#removeSplashScreen} no fim da chamada
 * normal de uma AsyncTask. 
 * 
 * Quando estiver em reload e {@link #isUseReloadMethods()} estiver habilitado, sao chamados
 * os metodos de reload da Activity (ex.: onPreExecuteReload()).
 */
public class AsyncTaskGeral extends AsyncTask<String, Object, Void>{
	
	Context context;
	ActGeral activity;
	FragmentGeral fragment;
	LayoutInflater inflater;
	ViewGroup container;
	int contentView;
	public static final String TAG = "AsyncTaskGeral";
	/**
	 * Indica que devera ser executados os metodos de reload 
	 * para activities
	 */
	boolean useReloadMethods;
	
	/**
	 * Indica que a chamada e de reload; junto com useReloadMethods define
	 * se serao executados os metodos de reload.
	 */
	boolean onReload;

	/**
	 * Indica que no reload nao deve ser setada a nova contentView.
	 */
	boolean onReloadDoNotRefreshContentView;

	/**
	 * Indica que no reload nao sera executado o metodo para atualizar 
	 * as views (prepareViews).
	 */
	boolean onReloadDoNotRefreshPreparedViews;
	
	/**
	 * Values of zero or below are ignored, so the layout set earlier (initially 0) is kept.
	 */
	public void setMyContentView(int pLayoutResID) {
		if(pLayoutResID > 0)
			this.contentView = pLayoutResID;
	}
	public int getMyContentView() {
		return this.contentView; 
	}

	public boolean isUseReloadMethods() {
		return useReloadMethods;
	}

	public void setUseReloadMethods(boolean pValue) {
		this.useReloadMethods = pValue;
	}
	
	public void setOnReloadDoNotRefreshContentView(boolean pValue) {
		this.onReloadDoNotRefreshContentView = pValue;
	}
	
	public boolean isOnReloadDoNotRefreshContentView() {
		return this.onReloadDoNotRefreshContentView;
	}
	
	public void setOnReloadDoNotRefreshPreparedViews(boolean pValue) {
		this.onReloadDoNotRefreshPreparedViews = pValue;
	}

	public boolean isOnReloadDoNotRefreshPreparedViews() {
		return this.onReloadDoNotRefreshPreparedViews;
	}

	public void setOnReload(boolean pValue) {
		this.onReload = pValue;
	}
	
	public boolean isOnReload() {
		return this.onReload;
	}
	
	/**
	 * Activity mode: fragment stays null, so every callback below goes only to the activity. The
	 * reload flags keep Java's default of false until set.
	 */
	public AsyncTaskGeral(ActGeral pActGeral) {
		this.activity = pActGeral;
		fragment = null;
		contentView = 0;
	}
	
	/**
	 * Fragment mode: the fragment callbacks below never look at the reload flags, so reload
	 * settings have no effect here.
	 */
	public AsyncTaskGeral(FragmentGeral pFragmentGeral, LayoutInflater pInflater, ViewGroup pContainer) {
		this.activity = null;
		this.fragment = pFragmentGeral;
		this.inflater = pInflater;
		this.container = pContainer;
		contentView = 0;
		useReloadMethods = false;
		onReload = false;
		onReloadDoNotRefreshContentView = false;
		onReloadDoNotRefreshPreparedViews = false;
	}

	/**
	 * Runs on the UI thread before doInBackground. prepareViews runs before the caller's
	 * onPreExecute, so the hook already sees the prepared views. On reload it is skipped only when
	 * onReloadDoNotRefreshPreparedViews is set.
	 */
	protected void onPreExecute() {
		Log.v(TAG, "onPreExecute(): <<start_running>> ");
		if(activity != null) {
			if(isOnReload()) {
				if(!isOnReloadDoNotRefreshPreparedViews()) {
					activity.prepareViews();
				} 
			} else {
				activity.prepareViews();
			}
			
			// The Reload variant runs only when both onReload and useReloadMethods are true. In
			// every other case the normal hook runs. The same rule applies in the later callbacks.
			if(isOnReload()) {
				if(isUseReloadMethods())
					activity.onPreExecuteReload();
				else
					activity.onPreExecute();
			} else 
				activity.onPreExecute();
			
		}
		
		if(fragment != null) {
			fragment.prepareViews();
			fragment.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		Log.v(TAG, "doInBackground(): <<still_running>> ");
		// The worker thread is named after the caller's class so it can be told apart in logs. Any
		// failure here is handled, and the work below still runs.
		try {
			if(activity != null) {
				Thread.currentThread().setName(activity.getLocalClassName() );
				Log.d(TAG,"Caller: " + activity.getLocalClassName());
			} else if(fragment != null) {
				Thread.currentThread().setName(fragment.getActivity().getLocalClassName() );
				Log.d(TAG,"Caller: " + fragment.getActivity().getLocalClassName());
			} else {
				Thread.currentThread().setName("AsyncTaskGeralUnknownCaller");
				Log.d(TAG,"Caller: " + "Unknown");
			}
		} catch (Exception e) { Util.treatException(e, context);}
		if(activity != null) {
			if(isOnReload()) {
				if(isUseReloadMethods())
					activity.doInBackgroundReload();
				else
					activity.doInBackground();
			} else 
				activity.doInBackground();
		}
		if(fragment != null) {
			fragment.doInBackground();
		}
		return null;
	}
	
	/**
	 * Para enviar informacao para a variavel values do metodo onProgressUpdate
	 * 
	 * @param pParams
	 */
	public void callPublishProgress(Object...pParams ) {
		publishProgress(pParams);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		Log.v(TAG, "onProgressUpdate(): <<still_running>> ");
		if(activity != null) {
			if(isOnReload()) {
				if(isUseReloadMethods())
					activity.onProgressUpdateReload(values);
				else
					activity.onProgressUpdate(values);
			} else 
				activity.onProgressUpdate(values);
		}
		
		if(fragment != null) {
			fragment.onProgressUpdate(values);
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Log.v(TAG, "onPostExecute(): <<stop_running>> ");
		if(activity != null) {
			// The finally removes the splash screen even when the caller's onPostExecute throws.
			// The exception still propagates afterwards.
			try {
				if(isOnReload()) {
					if(isUseReloadMethods())
						activity.onPostExecuteReload();
					else
						activity.onPostExecute();
				} else 
					activity.onPostExecute();
			} finally {
				SplashScreenHelper.removeSplashScreen(TAG, activity);
			}
		}
		if(fragment != null) {
			// Here the splash removal is not in a finally, so it is skipped if
			// fragment.onPostExecute throws.
			fragment.onPostExecute();
			fragment.removeSplashScreen();
		}
	}
	
}
