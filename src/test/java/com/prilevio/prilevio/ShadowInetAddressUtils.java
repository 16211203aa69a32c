package com.prilevio.prilevio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Android counts only IP literals as numeric addresses; Robolectric's stand-in resolves any host
 * name, so the OSS SDK would take the server's "localhost" endpoint for an IP (and send no Host
 * header). This keeps Android's rule for every run (robolectric.properties lists it).
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowInetAddressUtils {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null || !(address.contains(":") || address.matches("[0-9.]+"))) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
