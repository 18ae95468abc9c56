/*
 * STAND-IN, not the product's code: registers every route of the stand-in server (see StubServer).
 * Each area of the vendor's back-end keeps its routes and its in-memory state in a class of its own.
 */
package stubserver;

final class Routes {
	static void registerAll() {
		SdkAccount.register();
		SdkPayment.register();
		Portal.register();
		NodeDiscovery.register();
		Media.register();
		Reports.register();
		GameHub.register();
		Campaign.register();
		Billing.register();
	}
}
