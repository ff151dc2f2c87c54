// Backend stand-in (test support, not app code): registers the handlers of every script. Each area
// of the app has its handler class here with a static register().
package backendstub;

public class Routes {

    public static void registerAll() throws Exception {
        Accounts.register();
        Screening.register();
        Camps.register();
        Reports.register();
        HomeScreens.register();
        Rewards.register();
    }
}
