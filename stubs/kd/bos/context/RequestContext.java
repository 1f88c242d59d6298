// Small stand-in for the platform's kd.bos.context.RequestContext, written from this module's calls.
package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * The context of the current request, one per thread. The user, account, tenant and language come
 * from the system properties kd.bos.user.id, kd.bos.account.id, kd.bos.tenant.id and kd.bos.lang.
 */
public class RequestContext {

	private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

	private String userId = System.getProperty("kd.bos.user.id", "1");
	private String accountId = System.getProperty("kd.bos.account.id", "default");
	private String tenantId = System.getProperty("kd.bos.tenant.id", "default");
	private Lang lang = Lang.valueOf(System.getProperty("kd.bos.lang", "zh_CN"));

	public static RequestContext get() {
		return CURRENT.get();
	}

	public String getUserId() {
		return userId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Lang getLang() {
		return lang;
	}
}
