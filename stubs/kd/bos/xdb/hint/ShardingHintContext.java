// Small stand-in for the platform's kd.bos.xdb.hint.ShardingHintContext, written from this module's calls.
package kd.bos.xdb.hint;

/**
 * The sharding hint of the thread's statements: a table and conditions on it, set until closed.
 */
public class ShardingHintContext implements AutoCloseable {

	private static final ThreadLocal<ShardingHintContext> CURRENT = new ThreadLocal<>();

	private final String tableName;
	private final HintCondition[] conditions;

	private ShardingHintContext(String tableName, HintCondition[] conditions) {
		this.tableName = tableName;
		this.conditions = conditions;
	}

	public static ShardingHintContext createAndSet(String tableName, HintCondition[] conditions) {
		ShardingHintContext context = new ShardingHintContext(tableName, conditions);
		CURRENT.set(context);
		return context;
	}

	@Override
	public void close() {
		if (CURRENT.get() == this) {
			CURRENT.remove();
		}
	}
}
