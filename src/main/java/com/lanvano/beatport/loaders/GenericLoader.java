/*
 * Performs a single API call on an absolute URL and deserializes the reply into the class the
 * caller supplies, using the load strategy the caller chooses. Errors are logged and leave the
 * value null.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;

import java.io.IOException;

/**
 * The generic loader is used to load simple one shot API calls into the UI.  
 *
 *
 */
public class GenericLoader<T> extends ApiAsyncLoader<T>{

	private NetworkManager networkManager;
	private Class<T> responseClass;
	private String url;
	
	public GenericLoader(BeatportApplication application, String url, LoadStrategy loadStrategy,Class<T> responseClass) {
		super(application,loadStrategy);
		
		networkManager = application.getNetworkManager();
		this.url = url;
		this.responseClass = responseClass;
	}

	@Override
	protected LoaderResult<T> load(boolean fromCache) {
		LoaderResult<T> response = new LoaderResult<T>();
		
		// fromCache is forwarded to the call as its force-from-cache flag.
		BeatportApi.ApiCall command = networkManager.getAbsoluteApiCall(url).forceResponseFromCache(fromCache);
		
		try {
			T data = command.performApiCall(responseClass);
			response.value = data;
		} catch (IOException | NetworkException | AccessManager.AccessException e) {			
			e.printStackTrace();
		} 
		
		return response;
	}

}
