package unnamed;

import com.valsaro.pr.mytmobile.base.content.ServerType;

/** Which servers this build talks to (from {@link AppConfig#serverType}) and whether it uses Qelp help content. */
public final class BuildFlavor {
    private static final boolean QELP_ENABLED = true;

    private BuildFlavor() {
    }

    public static boolean isStaging() {
        return AppConfig.serverType == ServerType.STAGING;
    }

    public static boolean isPreProduction() {
        return AppConfig.serverType == ServerType.DEVELOPMENT;
    }

    public static boolean isQelpEnabled() {
        return QELP_ENABLED;
    }
}
