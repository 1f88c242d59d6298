// Small stand-in for the platform's kd.bos.dataentity.entity.ILocaleString, written from this module's calls.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends ILocaleValue<String>, Map<String, String> {
}
