/*
 * Lets Gson read and write a polymorphic base type by a label field. registerSubtype fills two
 * matching maps. create, which a Gson calls for the base type, builds a delegate for every
 * registered subtype and returns an adapter that picks a delegate by label. Reading parses the
 * whole object into a tree before choosing, so the label may appear anywhere in the object.
 * Register every subtype before a Gson uses the factory, since create copies the maps into its own
 * delegates.
 */
package com.melbevex.sdk.internal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the registered subtypes of one base type by a label property ("name" or
 * "type"). Reading keeps the label in the object, so a class that declares that field gets it;
 * writing puts the subtype's label first, over whatever the field holds. A missing or unknown
 * label fails with JsonParseException.
 */
public final class GoogleRuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<?> baseType;
    private final String typeFieldName;
    /**
     * Kept in step with subtypeToLabel; LinkedHashMap keeps registration order.
     */
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    public GoogleRuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
    }

    /**
     * Registers type under label; both must be new to this factory.
     */
    public GoogleRuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        // Both maps are checked before either is written, so a rejected call leaves them
        // unchanged; registering a second class under an existing label, for example, throws.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Raw types must match exactly: a subtype requested by its own class gets null here, and
        // Gson picks another adapter for it.
        if (type.getRawType() != baseType) {
            return null;
        }
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so a delegate never leads back to this
            // adapter, even when the base class is registered as its own subtype.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // nullSafe writes a null value as JSON null and reads a JSON null back as null without the
        // label checks.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = jsonElementAdapter.read(in);
                if (!element.isJsonObject()) {
                    throw new JsonParseException("cannot deserialize " + baseType.getName() + " from " + element);
                }
                JsonElement labelElement = element.getAsJsonObject().get(typeFieldName);
                // The label must be a JSON primitive; a number label such as 5 is matched as the
                // string "5".
                if (labelElement == null || !labelElement.isJsonPrimitive()) {
                    throw new JsonParseException("cannot deserialize " + baseType.getName()
                            + " because it does not define a field named " + typeFieldName);
                }
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType.getName() + " subtype named " + label);
                }
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                // getClass is exact, so an unregistered subclass of a registered type is rejected.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName() + ", it is not registered");
                }
                // getAsJsonObject throws IllegalStateException if the delegate writes anything
                // other than an object.
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // A fresh object is needed to put the label first; the loop skips the field of the
                // same name so the label appears once.
                JsonObject labelled = new JsonObject();
                labelled.add(typeFieldName, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    if (!e.getKey().equals(typeFieldName)) {
                        labelled.add(e.getKey(), e.getValue());
                    }
                }
                jsonElementAdapter.write(out, labelled);
            }
        }.nullSafe();
    }
}
