/*
 * Wraps Gson's reflective adapter so that, when a parser is bound to the current thread, each
 * object read gets a second pass over its fields. read() first parses the JSON into a tree, lets
 * the delegate build the object from that tree, then walks the object's class chain and hands each
 * field whose key has a primitive value to the parser. Writing goes straight to the delegate. The
 * thread-local binding is state shared by every adapter this factory makes, so it must be set
 * before a read and cleared after it.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Lets the parser bound to the current thread bind a field itself. While one is bound, objects
 * are read by Gson's own adapter, then each field present in the JSON is offered to the parser
 * with its raw value; a parser that returns true has set that field.
 */
public class ModifiedReflectiveTypeAdapterFactory implements TypeAdapterFactory {

	public interface BoundFieldParser<T> {
		boolean parseField(Field field, T obj, Object value);
	}

	/**
	 * One parser per thread, looked up on every read, so binding it after the adapter was created
	 * still takes effect.
	 */
	private static final ThreadLocal<BoundFieldParser<?>> sThreadParser = new ThreadLocal<BoundFieldParser<?>>();

	public static void setThreadBoundFieldParser(BoundFieldParser<?> parser) {
		sThreadParser.set(parser);
	}

	/**
	 * Drops this thread's binding; later reads on the thread skip the field pass.
	 */
	public static void clearThreadBoundFieldParser() {
		sThreadParser.remove();
	}

	@Override
	public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
		// getDelegateAdapter skips this factory, so asking for the type here does not recurse into
		// create.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		// Only types Gson would bind reflectively are wrapped; returning null lets Gson try the
		// next factory for collections, primitives and the like.
		if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
			return null;
		}
		final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@SuppressWarnings("unchecked")
			@Override
			public T read(JsonReader in) throws IOException {
				// Reading into a tree first lets the same JSON be used twice: once by the delegate
				// and once for the field pass.
				JsonElement tree = elementAdapter.read(in);
				T obj = delegate.fromJsonTree(tree);
				BoundFieldParser<T> parser = (BoundFieldParser<T>) sThreadParser.get();
				// A JSON null yields a null obj and a JsonNull tree, and either check skips the
				// pass.
				if (parser != null && obj != null && tree.isJsonObject()) {
					offerFields(parser, obj, tree.getAsJsonObject());
				}
				return obj;
			}
		};
	}

	private static <T> void offerFields(BoundFieldParser<T> parser, T obj, JsonObject json) {
		// Walks from the runtime class up to, but not including, Object, so inherited fields are
		// offered too, subclass fields first.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				SerializedName name = field.getAnnotation(SerializedName.class);
				// Alternate names are not consulted: a field mId marked @SerializedName("Id")
				// matches only the key "Id".
				String key = name != null ? name.value() : field.getName();
				for (Map.Entry<String, JsonElement> e : json.entrySet()) {
					// Only strings, numbers and booleans are offered; a number 12 reaches the
					// parser as the string "12".
					if (e.getKey().equals(key) && e.getValue().isJsonPrimitive()) {
						parser.parseField(field, obj, e.getValue().getAsString());
					}
				}
			}
		}
	}
}
