// Small stand-in for the platform's kd.bos.service.CoreLicenseService, written from this module's calls.
package kd.bos.service;

/**
 * The licence service. No licence is installed here, so it reports the plain model type and grants
 * nothing.
 */
public class CoreLicenseService {

	private static final int PLAIN_MODEL_TYPE = 0;

	public static int getModelType() {
		return PLAIN_MODEL_TYPE;
	}
}
