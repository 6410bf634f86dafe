package support;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** One backend stand-in for a test class: {@code @ClassRule public static final Backend backend = new Backend();} */
public final class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = Host.startBackend();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
