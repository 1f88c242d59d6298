// Small stand-in for the platform's kd.bos.service.ITimeService, written from this module's calls.
package kd.bos.service;

import java.util.Date;

/**
 * The system's clock.
 */
public interface ITimeService {

	Date getCurrentSystemTime();
}
