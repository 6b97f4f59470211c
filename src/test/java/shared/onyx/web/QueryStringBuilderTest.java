package shared.onyx.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryStringBuilderTest {

	@Test
	public void encodesParametersAfterQuestionMark() {
		assertEquals("?", new QueryStringBuilder().getUrl());
		// Spaces become '+', and '@' and '&' are percent-encoded.
		assertEquals("?email=a%40b+c%26d", new QueryStringBuilder().addParam("email", "a@b c&d").getUrl());
		String url = new QueryStringBuilder().addCredentials(new UserCredentials("u", "p=w")).getUrl();
		// Either order of the two credentials is accepted.
		assertTrue(url, url.equals("?userName=u&password=p%3Dw") || url.equals("?password=p%3Dw&userName=u"));
	}
}
