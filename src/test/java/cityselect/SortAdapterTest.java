package cityselect;

import static org.junit.Assert.assertEquals;

import android.twohou.com.R;
import android.twohou.com.base.TwoApplication;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The city list of SelectCityActivity: rows under their pinyin letter, "#" last, one letter title per section. */
@RunWith(RobolectricTestRunner.class)
public class SortAdapterTest {

	/** A row as SelectCityActivity.filledData makes it: letter from the name's pinyin, "#" when not A-Z. */
	private static SortModel row(String name) {
		SortModel model = new SortModel();
		model.setName(name);
		String first = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase(Locale.getDefault());
		model.setSortLetters(first.matches("[A-Z]") ? first : "#");
		return model;
	}

	private static String names(List<SortModel> rows) {
		StringBuilder out = new StringBuilder();
		for (SortModel model : rows) {
			out.append(model.getSortLetters()).append(model.getName()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void rowsSortByPinyinLetterWithHashLast() {
		List<SortModel> rows = new ArrayList<SortModel>();
		for (String name : new String[] { "798艺术区", "上海", "厦门", "北京", "重庆全境", "成都", "深圳" }) {
			rows.add(row(name));
		}
		Collections.sort(rows, new PinyinComparator());
		// 重庆 is chong-qing and 厦门 xia-men, not zhong / sha
		assertEquals("B北京 C重庆全境 C成都 S上海 S深圳 X厦门 #798艺术区", names(rows));

		SortAdapter adapter = new SortAdapter(TwoApplication.getInstance(), rows);
		assertEquals(1, adapter.getPositionForSection('C'));
		assertEquals(6, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('Z'));

		// only the first row of a letter shows the letter
		FrameLayout parent = new FrameLayout(TwoApplication.getInstance());
		View first = adapter.getView(3, null, parent);
		TextView catalog = first.findViewById(R.id.catalog);
		assertEquals(View.VISIBLE, catalog.getVisibility());
		assertEquals("S", catalog.getText().toString());
		assertEquals("上海", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, adapter.getView(4, null, parent).findViewById(R.id.catalog).getVisibility());

		// a filtered list gets its own sections
		adapter.updateListView(rows.subList(4, 7));
		assertEquals(0, adapter.getPositionForSection('S'));
		assertEquals(-1, adapter.getPositionForSection('B'));
	}
}
