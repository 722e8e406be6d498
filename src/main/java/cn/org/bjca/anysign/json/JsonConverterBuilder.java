package cn.org.bjca.anysign.json;

import com.google.gson.GsonBuilder;

/**
 * Builds a JsonConverter: the defaults keep text as it is (no HTML escaping), the options write
 * fields that are null.
 */
public class JsonConverterBuilder {
	private final GsonBuilder builder = new GsonBuilder();

	public JsonConverterBuilder applyDefaults() {
		builder.disableHtmlEscaping();
		return this;
	}

	public JsonConverterBuilder applyOptions() {
		builder.serializeNulls();
		return this;
	}

	public JsonConverter create() {
		return new JsonConverter(builder.create());
	}
}
