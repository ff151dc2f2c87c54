// Backend stand-in (test support, not app code): registers the handlers of every script. Each area
// of the app has its handler class here with a static register(); a class not yet written is skipped.
package backendstub;

public class Routes {
    private static final String[] AREAS = {"Screening", "Camps", "Reports", "HomeScreens", "Rewards"};

    public static void registerAll() throws Exception {
        Accounts.register();
        for (String area : AREAS) {
            Class<?> handlers;
            try {
                handlers = Class.forName("backendstub." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            handlers.getDeclaredMethod("register").invoke(null);
        }
    }
}
