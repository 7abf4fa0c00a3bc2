/*
 * Base activity that turns a set of protected flags into a fixed startup and teardown sequence. A
 * subclass sets the flags before onCreate runs. onCreate then requests the overlay action bar,
 * records the orientation, marks a global sliding-menu selection from the concrete class, and
 * styles or hides the action bar. After that it either sets the layout and calls prepareViews
 * directly or hands loading to an AsyncTaskGeral. The task reference at is shared by
 * invokeAsyncTaskFeatures, reloadAsyncTask, callPublishProgress and stopAsyncTask, and onPause and
 * onDestroy cancel it unless told not to.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuFromClassActivity;
import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskGeral;
import br.com.telrenor.healthmapandroid.view.ActAlertas;
import br.com.telrenor.healthmapandroid.view.ActChat;
import br.com.telrenor.healthmapandroid.view.ActDialogRealizarAcao;
import br.com.telrenor.healthmapandroid.view.ActDicasSaude;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcao;
import br.com.telrenor.healthmapandroid.view.ActPlanoAcaoNovaAcao;
import br.com.telrenor.healthmapandroid.view.ActRicsd;
import br.com.telrenor.healthmapandroid.view.FragmentTabHostUserProfile;
import br.com.telrenor.healthmapandroid_Dor.R;

public class ActGeral extends SlidingMenuFromClassActivity {
	private static final String TAG = "ActGeral";
	
	protected Intent intent;
	/**
	 * Set in onCreate from the current configuration; true hides the action bar and, in
	 * afterSetContentView, the ivBG background image.
	 */
	protected boolean mOrientationLandscape = false;
	protected boolean mShowSplashScreen = false;
	/**
	 * Delay passed to SplashScreenHelper after the splash is shown; 0 or less means no timed
	 * removal, leaving onPostExecute to remove it.
	 */
	protected int mRemoveSplashScreenAfterTime = 0;
	/**
	 * The async path and the splash helper use this reference rather than this, so it stays null
	 * unless setActivity is called.
	 */
	protected ActGeral mActivity = null;
	protected boolean mUseAsyncTasks = false;
	protected boolean mUseAsyncTasksOnResume = false;
	protected AsyncTaskGeral at = null;
	/**
	 * Layout resource id; 0 means this class sets no layout, because both setContentView calls
	 * check for a value above 0.
	 */
	protected int mContentView = 0;
	protected Dialog mSplashDialog = null;
	protected boolean mUseReloadMethods = false;
	protected boolean mStopAsyncTaskOnPause = true;
	protected boolean mStopAsyncTaskOnDestroy = true;
	protected boolean mDoNotCreateSlidingMenu = false;
	/**
	 * When true, tasks are built and configured but not executed, and the caller starts the one
	 * returned by getAsyncTask.
	 */
	protected boolean mStartAsyncTasksManual = false;
	
	public ActGeral() {
	}
	
	public boolean isStopAsyncTaskOnPause() {
		return mStopAsyncTaskOnPause;
	}

	public void setStopAsyncTaskOnPause(boolean mStopAsyncTaskOnPause) {
		this.mStopAsyncTaskOnPause = mStopAsyncTaskOnPause;
	}

	public boolean isStopAsyncTaskOnDestroy() {
		return mStopAsyncTaskOnDestroy;
	}

	public void setStopAsyncTaskOnDestroy(boolean mStopAsyncTaskOnDestroy) {
		this.mStopAsyncTaskOnDestroy = mStopAsyncTaskOnDestroy;
	}

	/**
	 * Must run after the layout is set, since findViewById only finds ivBG once the content view
	 * exists; in portrait nothing changes.
	 */
	public void afterSetContentView (){
		if ( mOrientationLandscape ){
			ImageView ivBG = (ImageView) findViewById( R.id.ivBG );
			if ( ivBG != null ){
				ivBG.setVisibility( View.GONE );
			}
		}
		
	}
	
	public boolean isUseReloadMethods() {
		return mUseReloadMethods;
	}

	public void setUseReloadMethods(boolean mUseReloadMethods) {
		this.mUseReloadMethods = mUseReloadMethods;
	}

	public boolean isOrientationLandscape() {
		return mOrientationLandscape;
	}
	
	/**
	 * The two async modes exclude each other, so turning one on turns the other off; the nested
	 * call passes false, so the recursion stops after one step.
	 */
	public void setUseAsyncTaskOnResume (boolean value ){
		mUseAsyncTasksOnResume = value;
		if ( value ) this.setUseAsyncTask( false );
	}
	
	public void setUseAsyncTask (boolean value ){
		mUseAsyncTasks = value;
		if ( value ) this.setUseAsyncTaskOnResume( false );
	}
	
	public boolean getUseAsyncTask (){
		return mUseAsyncTasks;
	}
	
	public boolean getUseAsyncTaskOnResume (){
		return mUseAsyncTasksOnResume;
	}
	
	public void setShowSplashScreen(boolean value ){
		mShowSplashScreen = value;
	}
	
	public boolean getShowSplashScreen(){
		return mShowSplashScreen;
	}
	
	public int getRemoveSplashScreenAfterTime() {
		return mRemoveSplashScreenAfterTime;
	}

	public void setRemoveSplashScreenAfterTime(int mRemoveSplashScreenAfterTime) {
		this.mRemoveSplashScreenAfterTime = mRemoveSplashScreenAfterTime;
	}

	public void clearPreparedViews(){
	}
	
	public ActGeral getActivity (){
		return mActivity;
	}
	
	public void setActivity( ActGeral activity ){
		mActivity = activity;
	}
	
	public void setMyContentView( int contentView ){
		mContentView = contentView;
	}
	
	public int getMyContentView(){
		return mContentView;
	}

	public AsyncTaskGeral getAsyncTask (){
		return at;
	}
	
	public void setAsyncTask (AsyncTaskGeral at ){
		this.at = at;
	}
	
	public void setStartAsyncTasksManual(boolean value) {
		this.mStartAsyncTasksManual = value;
	}
	
	public boolean getStartAsyncTasksManual(){
		return this.mStartAsyncTasksManual;
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features have to be requested before any content is added, so this call comes
    	// before super.onCreate and every setContentView.
    	this.requestWindowFeature (Window.FEATURE_ACTION_BAR_OVERLAY );

    	// Handed to the superclass before super.onCreate, so the value in force is whatever a
    	// subclass assigned before onCreate.
    	this.setDoNotCreateSlidingMenu( mDoNotCreateSlidingMenu );
    	
        super.onCreate(savedInstanceState);
        
	    try{
	    	switch (getResources().getConfiguration().orientation){
		    	case Configuration.ORIENTATION_LANDSCAPE:
		    		mOrientationLandscape = true;
		    		break;
		    	default:
		    		mOrientationLandscape = false;
		    		break;
	    	}
	    }catch (Exception e ){
	    	Util.treatException(e , TAG, "onCreate", null );
	    }

	    try{
	    	// isAssignableFrom is true when the runtime class is the named activity or a supertype
	    	// of it, and the first match writes its negative id to the shared
	    	// Util.mID_SLIDING_MENU_ITEM_SELECTED; e.g. an ActChat instance leaves -4.
	    	if (getClass().isAssignableFrom(ActPlanoAcao.class)
	    			||
	    			getClass().isAssignableFrom(ActPlanoAcaoNovaAcao.class)
	    			||
	    			getClass().isAssignableFrom(ActDialogRealizarAcao.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -5;
	    	}else if (getClass().isAssignableFrom(ActChat.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -4;
	    	}else if (getClass().isAssignableFrom(FragmentTabHostUserProfile.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -3;
	    	}else if (getClass().isAssignableFrom(ActDicasSaude.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -7;
	    	}else if (getClass().isAssignableFrom(ActAlertas.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -6;
	    	}else if (getClass().isAssignableFrom(ActRicsd.class)){
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = -11;
	    	}else{
	    		// Aqui é apenas como default para nao manter o menu da ultima pagina selecionada
	    		Log.d("ActGeral: isAssignableFrom: " , "" + String.valueOf(getClass()));
	    		Util.mID_SLIDING_MENU_ITEM_SELECTED = 0;
	    	}
	    }catch (Exception e1) {
	    	// On any failure the selection falls back to 0, the same as the unmatched case.
	    	Util.mID_SLIDING_MENU_ITEM_SELECTED = 0;
            e1.printStackTrace();
	    }
        ActionBar ab = getActionBar();
        if( ab != null ){
        	// Landscape hides the bar outright; portrait swaps in the custom layout and
        	// background.
        	if ( mOrientationLandscape ){
	        	ab.hide();
	        } else {
	        	ab.setCustomView( R.layout.ab_customview );
	        	ab.setDisplayShowHomeEnabled(false);
	            ab.setDisplayShowCustomEnabled(true);
	            ab.setDisplayShowTitleEnabled(true);
	        	ab.setBackgroundDrawable(getResources().getDrawable( R.drawable.ab_background));
	        }
        }
        
        // There are three startup modes: async-on-create hands layout work to
        // invokeAsyncTaskFeatures, async-on-resume defers everything to onResume, and with neither
        // the layout is set and prepareViews is called here.
        if ( getUseAsyncTask() ){
        	invokeAsyncTaskFeatures();
        }else if ( !getUseAsyncTaskOnResume() ){
	        if ( this.getMyContentView() > 0 ){
	            this.setContentView( mContentView );
	            this.afterSetContentView();
	        }
	        prepareViews();
        }
    }

    @Override
    public void onPause() {
    	// Cancels an unfinished task unless mStopAsyncTaskOnPause was cleared; in the on-resume
    	// mode, onResume then builds a fresh task.
    	if ( this.isStopAsyncTaskOnPause() ){ 
	        stopAsyncTask();
    	}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	// Runs on every resume, including the first one after onCreate, so the on-resume mode sets
    	// the layout and restarts loading each time the activity returns.
    	if ( getUseAsyncTaskOnResume() ){
        	invokeAsyncTaskFeatures();
        }
    	super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState( savedInstanceState );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
    	// The task is cancelled before clearPreparedViews, and both happen before super.onDestroy.
    	if ( this.isStopAsyncTaskOnDestroy() ){ 
	        stopAsyncTask();
    	}
    	clearPreparedViews();
    	super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    public void invokeAsyncTaskFeatures() {
    	try{
    		if ( getShowSplashScreen() ){
    			// Shown with the tag "ActGeral", the same string as TAG, which onPostExecute
    			// passes when removing it.
    			SplashScreenHelper.showSplashScreen( "ActGeral", getActivity() );
    			if ( getRemoveSplashScreenAfterTime() > 0 ){
    				SplashScreenHelper.removeSplashScreenAfterTime("ActGeral", getActivity(), getRemoveSplashScreenAfterTime() );
    			}
    		}

			// The layout is set here in both async modes; afterSetContentView is called on the
			// getActivity() reference and skipped when that is null.
			if ( this.getMyContentView() > 0 ){
	           this.setContentView( mContentView );
	           if ( getActivity() != null )
	        	   getActivity().afterSetContentView();
	        }

    		if ( getUseAsyncTask() ){
		    	// In the on-create mode an existing task is only cancelled if still running, not
		    	// replaced; a new task is built and started only when at is null.
		    	if ( at != null ){
		    		if ( at.getStatus() != AsyncTask.Status.FINISHED )
		    			at.cancel(true);
		    	} else {
		    		at = new AsyncTaskGeral( getActivity() );
		    		at.setMyContentView( getMyContentView() );
		    		at.setUseReloadMethods( isUseReloadMethods() ); 
		    		if ( !getStartAsyncTasksManual() ){
		    			at.execute("");
		    		}
		    	}
		    } else if ( getUseAsyncTaskOnResume() ){
	        	// The on-resume mode always builds a new instance, because an AsyncTask can be
	        	// executed only once; an unfinished previous task is cancelled first.
	        	if (  at!=null && at.getStatus() != AsyncTask.Status.FINISHED ){
	    			at.cancel(true);
	        	}
	        	at = new AsyncTaskGeral( getActivity() );
	        	at.setMyContentView( getMyContentView() );
	        	at.setUseReloadMethods( isUseReloadMethods() );
	        	if ( !getStartAsyncTasksManual() ){
	        		at.execute("");
	        	}
	        }
    	}
    	catch(Exception e){
    		// Any exception in splash, layout or task setup goes to Util.treatException instead of
    		// propagating out of onCreate or onResume.
    		Util.treatException(e , TAG, "invokeAsyncTaskFeatures", "");
    	}
    }
    
	/**
	 * Empty defaults for each loading phase, which a subclass can override; the Reload variants
	 * pair with the reload flag set on the task.
	 */
	public void onPreExecute (){
	}
	
	public void onPreExecuteReload(){
	}

	public void prepareViews (){
	}
    
	public void doInBackground (){
	}
	
	public void doInBackgroundReload (){
	}
	
	public void onProgressUpdate ( Object... values ){
	}
	
	public void onProgressUpdateReload ( Object... values ){
	}

	public void onPostExecute (){
       // Only removes the splash, so an override that does not call super leaves it shown.
       SplashScreenHelper.removeSplashScreen( TAG, getActivity() );
	}
	
	public void onPostExecuteReload(){
	}
	
	public void callPublishProgress(Object... values ){
		// Forwards progress only while the current task exists and has not finished; otherwise the
		// values are dropped.
		if (  at!=null && at.getStatus() != AsyncTask.Status.FINISHED ){
			at.callPublishProgress( values );
    	}
	}
	
    public void stopAsyncTask() {
    	if ( at != null ){
    		// cancel(true) also interrupts the background thread if it is running; a null or
    		// finished task is left alone.
    		if ( at.getStatus() != AsyncTask.Status.FINISHED )
    			at.cancel(true);
    	}
    }
    
    /**
     * Replaces the current task with one flagged as a reload; e.g. reloadAsyncTask(true, false,
     * true) stops the old task, shows the splash, and builds a task told not to refresh the
     * content view but to refresh the prepared views.
     */
    public void reloadAsyncTask( boolean onReloadDoNotRefreshContentView, boolean onReloadDoNotRefreshPreparedViews, boolean onReloadShowDialogSplashScreen ) {
    	stopAsyncTask();
    	
    	// Dropping the old reference means the reload always uses a new AsyncTaskGeral, since the
    	// cancelled one cannot be executed again.
    	if ( at != null ){
    		at =  null;
    	}
    	
    	if ( onReloadShowDialogSplashScreen ){
    		SplashScreenHelper.showSplashScreen( "ActGeral", getActivity() );
    	}
    	
		at = new AsyncTaskGeral( getActivity() );
		at.setOnReload( true );
		at.setMyContentView( getMyContentView() );
		at.setOnReloadDoNotRefreshContentView( onReloadDoNotRefreshContentView );
		at.setOnReloadDoNotRefreshPreparedViews( onReloadDoNotRefreshPreparedViews );
		at.setUseReloadMethods(isUseReloadMethods());
		if ( !getStartAsyncTasksManual() ){
			at.execute("");
		}
	}
    
}
