// Stand-in for the Flic button SDK's FlicAppNotInstalledException: the Flic app is missing.
package io.flic.lib;

public class FlicAppNotInstalledException extends RuntimeException {
}
