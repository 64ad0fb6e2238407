package com.dordenia.app.webbrowser.model;

/**
 * Normalises the addresses kept in the history and the favourites.
 */
public class UrlFormat {

    /** An address with no scheme, as typed in the address box, is an http address. */
    public static String formatUrl(String url) {
        url = url == null ? "" : url.trim();
        if (!url.isEmpty() && (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")
                || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:\\d+([/?#].*)?"))) {
            url = "http://" + url;
        }
        return url;
    }

    /** "" for what is not worth keeping: nothing, the blank page, scripts and the engine's own pages. */
    public static String filter(String url) {
        url = url == null ? "" : url.trim();
        String lower = url.toLowerCase();
        if (lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("res:")) {
            return "";
        }
        return url;
    }

    /** Whether the host of the address is an IPv4 address, e.g. http://127.0.0.1:8080/a. */
    public static boolean isIPFormt(String url) {
        String host = formatUrl(url).replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "").split("[/:?#]", 2)[0];
        return host.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    }
}
