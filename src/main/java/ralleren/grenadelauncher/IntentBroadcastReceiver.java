package ralleren.grenadelauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * This class receives Intent broadcasts and forwards them
 * to every registered listener.
 * 
 */
public class IntentBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The list is static: listeners added through any receiver instance are shared by all
	 * instances and stay until they are removed.
	 */
	private static ArrayList<OnPackageChangeListener> mListeners =
	        new ArrayList<OnPackageChangeListener>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every listener gets every intent the receiver was registered for, and each listener
		// filters by action itself.
		for(OnPackageChangeListener listener : mListeners) {
			listener.onPackageChangedListener(intent);
		}
	}
	
	/**
	 * Interface to implement to receive the callback from 
	 * a class registered to receive events.
	 * 
	 */
	public interface OnPackageChangeListener {
		
		public void onPackageChangedListener(Intent intent);
		
	}
	
	
	/**
	 * Set the registered listener of a class interested in receiving
	 * the event callbacks.
	 * 
	 * @param listener the registered listener
	 */
    public void setOnPackageChangeListener(OnPackageChangeListener listener) {
        // Duplicates are kept, so adding a listener twice delivers each intent to it twice.
        mListeners.add(listener);
    }

    /**
     * Remove a listener, so that it gets no more event callbacks.
     * 
     * @param listener the registered listener
     */
    public void removeOnPackageChangeListener(OnPackageChangeListener listener) {
        mListeners.remove(listener);
    }

}
