/*
 * Holds one offered release as three final values set once by the constructor, with no logic of
 * its own.
 */
package app.calc;

/**
 * A newer release offered by the update server: its version code, the name shown to the user and
 * the https address of the download page. Kotlin calls it VersionInfo.
 */
public final class UpdateInfo {
    public final long versionCode;
    public final String versionName;
    public final String url;

    public UpdateInfo(long versionCode, String versionName, String url) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
    }
}
