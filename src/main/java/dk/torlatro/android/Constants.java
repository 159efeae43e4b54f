package dk.torlatro.android;

/**
 * This contains configuration for the Application Licensing. The intention is
 * to keep most if not all configuration of your application here.
 * 
 */
public class Constants {
	
	/**
	 * The package name of the application.
	 */
	public static final String PACKAGE = "com.eamobile.themepark_ro";

	/**
	 * Public licensing key of the application.
	 */
	public static final String MARKET_KEY = "YOUR_MARKET_PUBLIC_KEY";

	/**
	 * Expected total download in bytes, about 204 MiB (214375396 / 1048576).
	 */
	public static final long ASSET_DOWNLOAD_SIZE_BYTES = 214375396;
}
