// Launcher of the stand-in servers of stubs/server (the app's outside services): main starts every one and keeps
// running; start() starts them once per JVM for tests, on the same fixed ports.
package stubserver;

public class StubServers {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        FileStore.start();
        Backend.start();
        ImServer.start();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers running: backend " + com.ralrelio.football.utils.Contants.SERVER + ", file store " + FileStore.URL);
        System.out.println("IM server http://localhost:" + ImServer.httpPort() + "/, socket localhost:" + ImServer.TCP_PORT);
        Thread.currentThread().join();
    }
}
