package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataListTest {

	@Test
	public void mergeKeepsOwnOrderAndAppendsItemsOnlyInSecondary() {
		assertNull(DataList.parse(""));
		// The empty item between the two commas is dropped.
		DataList own = DataList.parse("a:p,,b");
		DataList merged = own.merge(DataList.parse("b:s,c:s"));
		assertEquals("a:p,b:s,c:s", merged.serialize());
		// merge leaves the receiver as it was; b, bare in own, gets the secondary's value only in
		// the result.
		assertEquals("a:p,b", own.serialize());
	}
}
