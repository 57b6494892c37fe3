/*
 * Tests three MTSDKHelper calls as the game makes them, each through SdkTestBase's bridge, reading
 * the answers Unity receives as JSON. The first test covers runtime permissions: the two list
 * requests with no arguments, then a mixed request where one permission is already granted and the
 * other is denied in the system dialog. The other two tests ask for game-resource URLs and collect
 * resources, once with the server running and once after it is stopped.
 */
package com.velvibex.test;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.sdk.helper.MTSDKHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionResTest extends SdkTestBase {

    @Test
    public void emptyListsSucceedAndADeniedPermissionGivesPartFailWithBothArrays() {
        initAgreed();
        // The method references take no arguments. The test expects each of these two calls to
        // answer OnPermissionAllSuccess, which gives the count of two below.
        bridge(MTSDKHelper::requestPermissionsNecessary);
        bridge(MTSDKHelper::requestPermissionsOptional);
        assertEquals(2, unity("OnPermissionAllSuccess").size());

        // CAMERA is granted beforehand, so only RECORD_AUDIO should reach the system request, as
        // the next assertion checks.
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        shadowOf(game.getApplication()).denyPermissions(RECORD_AUDIO);
        bridge(() -> MicaSDK.getInstance().requestPermissions(new String[]{CAMERA, RECORD_AUDIO}, true));
        // The request Robolectric recorded holds the requestCode the SDK chose. Passing that code
        // back lets the SDK match this result to its request.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked.requestedPermissions);
        // There is one result per requested permission, so this single-element array denies
        // RECORD_AUDIO.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        JsonObject partFail = JsonParser.parseString(awaitUnity("OnPermissionPartFail", 0)).getAsJsonObject();
        assertEquals("true", partFail.get("PERMISSION_IS_NECESSARY").getAsString());
        // JsonArray equality compares the elements in order, so each array must hold exactly this
        // one string.
        assertEquals(array(CAMERA), partFail.get("PERMISSION_SUCCESS_ARR"));
        assertEquals(array(RECORD_AUDIO), partFail.get("PERMISSION_FAILED_ARR"));
    }

    @Test
    public void gameResUrlsComeFromTheServerOrEmptyWhenItIsUnreachable() {
        // The empty list serves for init. JsonObject.add overwrites the key after init, so the
        // assertion below shows that the URLs come from the server when the call is made.
        routes.config.add("gameRes", new JsonArray());
        initAgreed();
        JsonArray list = array("https://cdn.example/res-1.0.1.zip");
        routes.config.add("gameRes", list);

        bridge(() -> MTSDKHelper.getGameResUrls("1.0.0"));
        assertEquals(list, JsonParser.parseString(awaitUnity("OnGetGameResUrls", 0)));

        server.stop();
        // With the server stopped, the answer is an empty string. A seen value of 1 waits for this
        // second OnGetGameResUrls.
        bridge(() -> MTSDKHelper.getGameResUrls("1.0.0"));
        assertEquals("", awaitUnity("OnGetGameResUrls", 1));
    }

    @Test
    public void collectResGivesTheListedResourcesOrEmptyWhenTheServerIsUnreachable() {
        initAgreed();

        bridge(() -> MTSDKHelper.getCollectRes("COMPANY_NAME,CONTACT_EMAIL"));
        JsonObject res = JsonParser.parseString(awaitUnity("OnGetCollectRes", 0)).getAsJsonObject();
        // The comma-separated keys choose what comes back: two keys give exactly two members.
        assertEquals(2, res.size());
        assertEquals(routes.collectRes.get("CONTACT_EMAIL"), res.get("CONTACT_EMAIL"));

        server.stop();
        bridge(() -> MTSDKHelper.getCollectRes("COMPANY_NAME"));
        assertEquals("", awaitUnity("OnGetCollectRes", 1));
    }

    /**
     * Builds a JsonArray holding the strings in the order given. No arguments give an empty array.
     */
    private static JsonArray array(String... items) {
        JsonArray a = new JsonArray();
        for (String item : items) {
            a.add(item);
        }
        return a;
    }
}
