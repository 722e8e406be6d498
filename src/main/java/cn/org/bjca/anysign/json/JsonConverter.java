package cn.org.bjca.anysign.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text to and from objects, through Gson.
 */
public class JsonConverter {
	private final Gson gson;

	JsonConverter(Gson gson) {
		this.gson = gson;
	}

	public String toJson(Object src, Type typeOfSrc) {
		return gson.toJson(src, typeOfSrc);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return gson.fromJson(json, typeOfT);
	}
}
