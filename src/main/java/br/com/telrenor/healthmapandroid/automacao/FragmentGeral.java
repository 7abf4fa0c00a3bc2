/*
 * Base fragment that subclasses configure through its setters before onCreateView: layout id,
 * async use, splash, fragment, inflater and container. onCreateView shows the splash if asked,
 * records whether the screen is landscape, inflates the layout and, when async use is on, replaces
 * any unfinished AsyncTaskGeral with a new one built from the stored fragment, inflater and
 * container. executeAsyncTask starts that task, and onPause and onDestroy cancel it if it has not
 * finished. The empty hook methods are meant to be overridden by subclasses. In landscape,
 * onResume hides the activity's ivBG view.
 */
package br.com.telrenor.healthmapandroid.automacao;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.telrenor.healthmapandroid.neg.asynctasks.AsyncTaskGeral;
import br.com.telrenor.healthmapandroid_Dor.R;

public class FragmentGeral extends Fragment{
	private static final String TAG = "FragmentGeral";
	
	protected boolean mOrientationLandscape = false;
	protected boolean mUseAsyncTasks = false;
	protected boolean mShowSplashScreen = false;
	
	protected LayoutInflater mInflater = null;
	protected ViewGroup mContainer = null;
	protected FragmentGeral mFragment = null;
	/**
	 * Current background task. It is replaced on every onCreateView while async use is on.
	 */
	protected AsyncTaskGeral at = null;
	/**
	 * Zero means no layout is inflated, and onCreateView then returns whatever view already holds.
	 */
	protected int mContentView = 0;
	protected View view = null;
	protected Dialog mSplashDialog = null;

	public FragmentGeral(){
	
	}
	
	public boolean isOrientatioLandscape(){
		return mOrientationLandscape;
	}
	
	/**
	 * Returns the field set in onCreateView, not the view tracked by the framework.
	 */
	public View getView(){
		return view;
	}
	
	public LayoutInflater getInflater(){
		return mInflater;
	}
	
	public void setInflater(LayoutInflater value){
		mInflater = value;
	}
	
	public ViewGroup getContainer(){
		return mContainer;
	}
	
	public void setContainer(ViewGroup value){
		mContainer = value;
	}
	
	public void setFragment(FragmentGeral value){
		mFragment = value;
	}
	
	public FragmentGeral getFragment(){
		return mFragment;
	}
	
	public void setUseAsyncTask(boolean value){
		mUseAsyncTasks = value;
	}
	
	public boolean getUseAsyncTask(){
		return mUseAsyncTasks;
	}
	
	public void setShowSplashScreen(boolean value){
		mShowSplashScreen = value;
	}
	
	public boolean getShowSplashScreen(){
		return mShowSplashScreen;
	}
	
	public void setMyContentView(int value){
		mContentView = value;
	}
	
	public int getMyContentView(){
		return mContentView;
	}
	
	public void clearPreparedViews(){
		
	}
	
	/**
	 * Forwards only while a task exists and has not finished; otherwise the values are dropped.
	 */
	public void callPublishProgress(Object... values){
		if (at != null && at.getStatus() != AsyncTask.Status.FINISHED){
			at.callPublishProgress(values);
		}
	}
	
	public void publishProgress(Object... values){
		//Override this method
	}
	
	public void doInBackground(){
		//Override this method
	}
	
	public void onPreExecute(){
		//Override this method 
	}
	
	public void onPostExecute(){
		//Override this method 
	}
	
	public void onProgressUpdate(Object... values){
		//Override this method 
	}
	
	public void prepareViews(){
	    // Override Method	
	}

	public void showSplashScreen(){
		// Called in the init stage of onCreateView()
		SplashScreenHelper.showSplashScreen(TAG, this.getActivity());		
	}
	
	public void removeSplashScreen(){
		SplashScreenHelper.removeSplashScreen(TAG, this.getActivity());
	}
	
	/**
	 * Does nothing when mSplashDialog is null. Otherwise it dismisses the dialog and clears the
	 * field after the delay, on the thread whose looper the new Handler binds to.
	 */
	public void removeSplashScreenAfterTime(int miliseconds){
		
		if (mSplashDialog != null){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSplashDialog.dismiss();
					mSplashDialog = null;					
				}
			}, miliseconds);
		}
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// makes persist data in configuration changeds
		this.setRetainInstance(true);
		
		// Show Splash to build components
		if (getShowSplashScreen())
			this.showSplashScreen();
		
		// Get the value of orientation		
        try{
    		// Any value other than landscape, including portrait or undefined, counts as not
    		// landscape.
    		switch (getResources().getConfiguration().orientation) {
    		case Configuration.ORIENTATION_LANDSCAPE:
    			mOrientationLandscape = true;
    			break;
    			
    		default:
    			mOrientationLandscape = false;
    			break;
    		}
		}catch(Exception e){
			Util.treatException(e, TAG, "onCreate", null);
		}
		
		// Async Task
		if (mUseAsyncTasks){
		        // The view is inflated before the task is created so that it can be returned at
		        // once.
		        if (getMyContentView() > 0)
		                view = inflater.inflate(getMyContentView(), container, false);
		        
		        // With the instance retained, at survives view recreation. An unfinished task from
		        // an earlier onCreateView is cancelled before it is replaced.
		        if (at != null && at.getStatus() != AsyncTask.Status.FINISHED){
		                // Stops AsyncTask if it is running
		                at.cancel(true);
		        }
		        
		        // Uses getFragment(), so setFragment must be called beforehand or the task
		        // receives null.
		        at = new AsyncTaskGeral(this.getFragment(), getInflater(), getContainer());
		        at.setMyContentView(getMyContentView()); 
		}else{
		        // With attachToRoot false, inflate returns the layout root, and the fragment
		        // manager adds it to the container.
		        if (getMyContentView() > 0)
		                view = inflater.inflate(getMyContentView(), container, false);
		}

		return view;
	}
	
	public void executeAsyncTask(){
		// Runs only if onCreateView created a task. An AsyncTask can execute once, so a second
		// call on the same task throws IllegalStateException.
		if (at != null && mUseAsyncTasks)
			at.execute("");
	}
	
	
	@Override
	public void onResume() {
		
		// mOrientationLandscape was set in onCreateView, so this reflects the orientation at the
		// time the view was created.
		if (mOrientationLandscape){
			// Kill Background in Landscape Orientation
			if (this.getActivity().findViewById(R.id.ivBG) != null){
				ImageView ivBG = (ImageView)this.getActivity().findViewById(R.id.ivBG);
				if (ivBG != null)
					ivBG.setVisibility(View.GONE);
			}
		}		
		
		super.onResume();
        
	}

	@Override
	public void onPause() {
		
		stopAsyncTask();
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		stopAsyncTask();
		
		clearPreparedViews();
		
		super.onDestroy();

	}
	
	/**
	 * Any exception raised by cancel is swallowed.
	 */
	public void stopAsyncTask(){
		try{
			if (at != null && at.getStatus() != AsyncTask.Status.FINISHED){
				at.cancel(true);
			}
		}catch(Exception e){}
	}
}
