package unnamed;

import com.valsaro.pr.mytmobile.banners.Banner;
import com.valsaro.pr.mytmobile.data.ApplicationConfig;
import com.valsaro.selfhelp.R;

/**
 * The billboards to show: those of the loaded app configuration, or the built-in billboard (the
 * data upgrade options page) while no configuration with billboards is loaded. Never empty.
 */
public final class BannerRepository {
    private static final String DEFAULT_TARGET = "http://upsell.example/upsell/options.do?src=app";

    private BannerRepository() {
    }

    public static Banner[] loadBanners() {
        ApplicationConfig config = ApplicationConfigLoader.getConfig();
        Banner[] billboards = config != null ? config.getBillboards() : null;
        if (billboards != null && billboards.length > 0) {
            return billboards;
        }
        return new Banner[] { Banner.createStaticImageBanner(R.drawable.billboard_default, DEFAULT_TARGET) };
    }
}
