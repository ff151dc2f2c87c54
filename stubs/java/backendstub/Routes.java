// Backend stand-in (test support, not app code): registers the handlers of every script.
package backendstub;

public class Routes {
    public static void registerAll() {
        Accounts.register();
    }
}
