package unnamed;

/** A loader of server configuration or usage data that tells {@link UsageListener}s of new data. */
public interface ConfigSource {
}
