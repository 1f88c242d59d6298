// Small stand-in for the platform's kd.bos.inte.api.IInteService, written from this module's calls.
package kd.bos.inte.api;

import java.util.List;

/**
 * The internationalisation service.
 */
public interface IInteService {

	List<EnabledLang> getEnabledLang();
}
