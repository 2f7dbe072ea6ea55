/*
 * Runs camera work off the UI thread on one HandlerThread and hands each result back to the UI
 * thread. fire posts a Task whose onProcess runs on the background looper, then queues onFinished
 * through the Activity. All tasks share one looper, so they run one at a time in posting order.
 * destroy clears the handler and resume rebuilds it, so resume must follow destroy before the next
 * fire.
 */
package com.ixsalio.cameramanager;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

public class CameraThread {
	
  public interface Task {
    void onProcess();
    void onFinished();
  }

  private HandlerThread mBackgroundThread = new HandlerThread("CameraThread");
  private Handler mBackgroundHandler;
  
  public CameraThread() {
	  mBackgroundThread.start();
	  mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
  }
  
  public void resume() {
	if(mBackgroundHandler == null) {
		mBackgroundThread = new HandlerThread("CameraThread");
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
	}
  }

  public void destroy() {
	  if(mBackgroundHandler != null) {
		  // quitSafely lets messages that are already due finish before the looper stops.
		  mBackgroundThread.quitSafely();
		  mBackgroundThread = null;
		  mBackgroundHandler = null;
	  }
  }
  
  public void fire(final Activity act, final Task task) {
	mBackgroundHandler.post(new Runnable() {
      @Override
      public void run() {
    	task.onProcess();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	task.onFinished();
            }
        });        
      }
    });
  }
}
