/*
 * Converts objects to JSON text and back with one Gson configuration, given an explicit Type so
 * generic types keep their parameters.
 */
package cn.org.bjca.anysign.android.api.core.core.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Holds one shared Gson. getInstance builds it on the first call, under the class lock.
 */
public class GsonUtil{
	
	private GsonUtil(){
		// Nulls are written as JSON null rather than dropped, and characters such as < > & stay
		// unescaped in the output.
		gson = new GsonBuilder()
        .disableHtmlEscaping()
        .serializeNulls()
        .create();
	}
	
	 public final static GsonUtil getInstance() { 
	            synchronized (GsonUtil.class) { 
	                if (instance == null) { 
	                    instance = new GsonUtil(); 
	                } 
	            } 
	        return instance; 
	    } 

	private static Gson gson;
	private static GsonUtil instance = null; 
	
    public final String getJsonStr(Object object, Type typeOfSrc) { 
    	return gson.toJson(object, typeOfSrc);
    }
    
    /**
     * Returns Object, so callers cast to the type named by typeOfT.
     */
    public final Object parseJsonStr(String jsonStr, Type typeOfT){
    	return gson.fromJson(jsonStr, typeOfT);
    }
}
