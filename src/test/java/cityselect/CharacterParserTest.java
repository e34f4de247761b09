package cityselect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pinyin that the city filter matches typed text against (a prefix of the name's pinyin). */
public class CharacterParserTest {

	@Test
	public void placeNamesGetTheirReadingInTheName() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("hangzhou", parser.getSelling("杭州"));
		assertEquals("chongqingquanjing", parser.getSelling("重庆全境"));
		// other characters stay as they are
		assertEquals("798yishuqu", parser.getSelling("798艺术区"));
	}
}
