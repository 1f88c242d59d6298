// Small stand-in for the platform's kd.bos.service.TimeService, written from this module's calls.
package kd.bos.service;

import java.util.Date;

/**
 * The clock of this JVM.
 */
public class TimeService implements ITimeService {

	@Override
	public Date getCurrentSystemTime() {
		return new Date();
	}
}
