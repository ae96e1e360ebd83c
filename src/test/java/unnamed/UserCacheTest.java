package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UserCacheTest {

	@Test
	public void ignoredNamesAreNotKeptAndNamesExpire() throws Exception {
		UserCache cache = new UserCache();
		cache.ignoreListSet("administrator,guest");
		cache.put("10.0.0.1", "Guest");
		assertNull(cache.get("10.0.0.1"));
		cache.timeoutSet(50L);
		cache.put("10.0.0.2", "bob");
		assertEquals("bob", cache.get("10.0.0.2"));
		Thread.sleep(100L);
		assertNull(cache.get("10.0.0.2"));
	}
}
