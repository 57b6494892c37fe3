package com.velvibex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initShowsPrivacyThenOnInitCarriesDeviceIdAndLanguage() {
        JsonObject onInit = initAgreed();

        assertFalse(onInit.get("DEVICE_ID").getAsString().isEmpty());
        assertEquals("en", onInit.get("LANGUAGE_CODE").getAsString());
        assertTrue(game == screen.top());
    }
}
