package com.velvibex.baselib.utils;

public class HtmlAdaptU {

    /** Wraps an HTML fragment in a page fit for a phone-sized WebView; css may be null. */
    public static String adapt(String html, String css) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto}" + (css == null ? "" : css) + "</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
    }
}
