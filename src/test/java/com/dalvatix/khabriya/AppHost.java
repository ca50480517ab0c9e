package com.dalvatix.khabriya;

import java.net.Socket;
import java.nio.file.Paths;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubserver.StubServer;

/**
 * Starts the app under Robolectric, its host here: mvn -q test-compile exec:exec@run-app
 * Starts the stub server on port 8765 when none runs there, then runs AppSession (a Robolectric
 * class, since the sandbox is set up by its runner), which launches the app.
 */
public class AppHost {
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(System.getProperty("stub.port", "8765"));
    StubServer started = null;
    try (Socket s = new Socket("localhost", port)) {
      System.out.println("AppHost: a stub server runs on port " + port);
    } catch (java.io.IOException none) {
      started = StubServer.start(port, Paths.get("stubs/server/data"));
    }
    System.setProperty("khabriya.server", "http://localhost:" + port + "/");
    Class<?> session = Class.forName(args.length > 0 ? args[0] : "com.dalvatix.khabriya.AppSession");
    Result r = new JUnitCore().run(session);
    for (Failure f : r.getFailures()) {
      System.err.println(f.getTestHeader() + ": " + f.getTrace());
    }
    if (started != null) {
      started.stop();
    }
    System.exit(r.wasSuccessful() ? 0 : 1);
  }
}
