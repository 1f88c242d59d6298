// Small stand-in for the platform's kd.bos.cache.DistributeCacheHAPolicy, written from this module's calls.
package kd.bos.cache;

/**
 * How a distributed cache behaves when its servers fail. With the cache kept in this process
 * there are no servers, so the policy carries no settings.
 */
public class DistributeCacheHAPolicy {
}
