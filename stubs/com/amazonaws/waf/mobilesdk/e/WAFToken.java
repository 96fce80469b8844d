package com.amazonaws.waf.mobilesdk.e;

import com.amazonaws.waf.mobilesdk.b.SDKError;
import com.amazonaws.waf.mobilesdk.b.values;
import com.amazonaws.waf.mobilesdk.publicmodel.ResultData;
import com.amazonaws.waf.mobilesdk.publicmodel.ResultDataTypeAdapter;
import com.amazonaws.waf.mobilesdk.publicmodel.ValueModel;
import com.amazonaws.waf.mobilesdk.publicmodel.ValueModelAdapter;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFConfiguration;
import com.amazonaws.waf.mobilesdk.publicmodel.getTokenRefreshDelaySec;
import com.amazonaws.waf.mobilesdk.publicmodel.getValue;
import com.amazonaws.waf.mobilesdk.publicmodel.valueOf;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/** Stand-in: the token SDK's Gson adapter factory, which hands each SDK model the adapter written for it. */
public final class WAFToken implements TypeAdapterFactory {
    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        Class raw = type.getRawType();
        if (raw == values.class) {
            SDKError adapter = new SDKError();
            adapter.gson = gson;
            return adapter;
        }
        if (raw == ResultData.class) {
            ResultDataTypeAdapter adapter = new ResultDataTypeAdapter();
            adapter.gson = gson;
            return adapter;
        }
        if (raw == getValue.class) {
            return new valueOf();
        }
        if (raw == getTokenRefreshDelaySec.class) {
            return new WAFConfiguration();
        }
        return raw == ValueModel.class ? new ValueModelAdapter() : null;
    }
}
