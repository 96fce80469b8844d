/*
 * Runs under Robolectric and pins down how far the token SDK's classes work. Building the manager
 * with the configuration flag set ends in a ClassNotFoundException. A refresh given a token stores
 * it as the successful value. The Gson adapter factory writes a ResultData as exactly the asserted
 * JSON and does not fill code or status from keys of those names.
 */
package com.amazonaws.waf.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.amazonaws.waf.mobilesdk.b.WAFToken$values;
import com.amazonaws.waf.mobilesdk.i.SDKError;
import com.amazonaws.waf.mobilesdk.i.valueOf$values;
import com.amazonaws.waf.mobilesdk.publicmodel.ModelTypes;
import com.amazonaws.waf.mobilesdk.publicmodel.ResultData;
import com.amazonaws.waf.mobilesdk.publicmodel.WAFToken;
import com.amazonaws.waf.mobilesdk.publicmodel.getTokenRefreshDelaySec;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token SDK as far as its own code runs: its member names and its scheduler come from hidden tables. */
@RunWith(RobolectricTestRunner.class)
public class TokenSdkTest {
    @Test
    public void managerConstructionEndsInTheHiddenSchedulerLookup() {
        WAFConfiguration configuration = new WAFConfiguration();
        configuration.builder = true;
        // Both the exception's type and its exact message are checked, so a failure at another
        // point in the constructor fails the test.
        ClassNotFoundException e = assertThrows(ClassNotFoundException.class,
                () -> new SDKError(RuntimeEnvironment.getApplication(), configuration));
        assertEquals("hidden name 42/44 is not part of this source", e.getMessage());
    }

    @Test
    public void aReturnedTokenMakesTheRefreshResultSucceed() {
        valueOf$values result = new valueOf$values();
        WAFToken token = new WAFToken();
        // Afterwards the result's status equals the success constant, holds the very same token
        // object, which assertSame checks rather than equality, and has no error set.
        SDKError.SDKError(result, token);
        assertEquals(WAFToken$values.SDKError, result.WAFToken);
        assertSame(token, result.getValue);
        assertNull(result.values);
    }

    @Test
    public void adaptersWriteAndReadTheirJsonUpToTheHiddenNames() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new com.amazonaws.waf.mobilesdk.e.WAFToken()).create();
        // The fields are set directly after construction, and the expected JSON lists them in the
        // order code, status, message.
        ResultData result = new ResultData(0);
        result.code = 200;
        result.status = ModelTypes.Status.ACCEPTED;
        result.message = "ok";
        // the result's member names are decoded from empty tables in this source
        assertEquals("{\"\":200,\"\":\"ACCEPTED\",\"\":\"ok\"}", gson.toJson(result));
        ResultData read = gson.fromJson("{\"code\":3,\"status\":\"FAILED\"}", ResultData.class);
        // Code stays 0 and status stays null, showing that keys named code and status are not
        // applied when reading.
        assertEquals(0, read.code);
        assertNull(read.status);
        // a metric's member names go through the hidden lookup, whose failure the adapter reports
        assertThrows(ClassNotFoundException.class, () -> gson.toJson(new getTokenRefreshDelaySec(0)));
    }
}
