package com.dalvatix.khabriya;

import java.nio.file.Paths;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import stubserver.StubServer;

/**
 * Robolectric with the app's backend: before any app class loads, the stub server runs (started
 * here on a free port unless the system property khabriya.server already names one) and the
 * property points the app at it. The server and this class stay outside Robolectric's sandbox, so
 * every test sees the same server.
 */
public class AppTestRunner extends RobolectricTestRunner {
  /** The in-process stub server, null when the app uses one started elsewhere. */
  public static final StubServer SERVER = startServer();

  private static StubServer startServer() {
    if (System.getProperty("khabriya.server") != null) {
      return null;
    }
    try {
      StubServer s = StubServer.start(0, Paths.get("stubs/server/data"));
      System.setProperty("khabriya.server", "http://localhost:" + s.port() + "/");
      return s;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("stubserver")
        .doNotAcquireClass(AppTestRunner.class)
        // as on a device, only int constants (OtpVerify reads them all by reflection): taken from the
        // android-all jar of the classpath, without the field Robolectric's instrumentation adds
        .doNotAcquireClass("android.os.Build$VERSION_CODES")
        .build();
  }
}
