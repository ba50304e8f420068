package com.lanvadex.msdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

/**
 * Backup domains that stand in for OutilString.BASE_DOMAIN, from the ZSmultil key backup_domains
 * (comma separated, each ending in "/"); none are shipped.
 */
public enum DomainConfig {
    INSTANCE;

    private String[] domains;

    /**
     * Reads the file again on each call. Until it has run, getDomains returns null.
     */
    public void load(Context context) {
        String value = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("backup_domains", "");
        // A blank or missing key gives null, never an empty array. Spaces around commas are
        // dropped: "a/ , b/" gives {"a/", "b/"}.
        domains = TextUtils.isEmpty(value.trim()) ? null : value.trim().split("\\s*,\\s*");
    }

    /** The backup domains, or null when there are none. */
    public String[] getDomains() {
        return domains;
    }
}
