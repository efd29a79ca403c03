/*
 * Keeps an ordered list of LifecycleListener objects with no duplicates, and forwards each
 * lifecycle or event call to every registered listener in the order they were added. The list is
 * created lazily by addListener, so each dispatch method checks for null first and does nothing if
 * no listener has ever been added.
 */
package cn.pribevel.gamesdk.core.dispatch;

import android.content.Context;

import cn.pribevel.gamesdk.core.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.HashMap;

//监听回调分发器
public class ListenerDispatcher {
	/**
	 * Stays null until the first addListener call; clear empties it but never sets it back to
	 * null.
	 */
	private ArrayList<LifecycleListener> listeners = null;
	
	public void clear(){
		if(this.listeners != null){
			if(!this.listeners.isEmpty()){
				this.listeners.clear();
			}
		}
	}

	public void addListener(LifecycleListener listener){
		if(this.listeners == null){
			this.listeners = new ArrayList<LifecycleListener>();
		}
		// contains compares with equals, so a listener equal to one already registered is ignored
		// and gets each callback only once per dispatch.
		if(!this.listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	

	public void  dispatchStart(Context context){
		if(this.listeners != null){
			// Callbacks run on the caller's thread in registration order. If a listener throws,
			// the loop stops and later listeners miss the call. If a callback calls addListener or
			// clear, the list changes during the loop and ArrayList's iterator throws
			// ConcurrentModificationException.
			for(LifecycleListener listener:listeners){
				listener.onStart(context);
			}
		}
	}

	public void  dispatchStartWithData(Context context, HashMap<String, Object> data){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				// Every listener receives the same map object, so a change one listener makes to
				// it is visible to the listeners after it.
				listener.onStartWithData(context, data);
			}
		}
	}
	public void  dispatchResume(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onResume(context);
			}
		}
	}
	public void  dispatchEvent(Context context, HashMap<String, Object> data){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onEvent(context, data);
			}
		}
	}
	

	public void  dispatchPause(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onPause(context);
			}
		}
	}

	public void  dispatchPauseWithData(Context context, HashMap<String, Object> data){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				// Uses the two-argument onPause overload rather than a separately named callback.
				listener.onPause(context,data);
			}
		}
	}

	public void  dispatchStop(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onStop(context);
			}
		}
	}
	

	public void  dispatchCreate(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onCreate(context);
			}
		}
	}
	

	public void  dispatchDestroy(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onDestroy(context);
			}
		}
	}
	

	public void  dispatchLowMemory(Context context){
		if(this.listeners != null){
			for(LifecycleListener listener:listeners){
				listener.onLowMemory(context);
			}
		}
	}
}
