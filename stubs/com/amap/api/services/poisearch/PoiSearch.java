// Stand-in for the AMap search SDK's POI search. It answers from the stand-in's table of places
// (services.core.Places) instead of the AMap servers: the places of the query's city whose name
// or address holds the keyword ("" = all), within the bound's radius (nearest first if asked),
// one page at a time (page numbers start at 0). rCode 0 is success.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail result, int rCode);
	}

	public static class Query {
		private String keyword;
		private String city;
		private int pageSize = 20;
		private int pageNum;
		private boolean limitDiscount;
		private boolean limitGroupbuy;

		// The table has no categories, so the category is not used.
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		// The table holds no discount or group-buy offers: asking only for those finds nothing.
		public void setLimitDiscount(boolean limit) {
			limitDiscount = limit;
		}

		public void setLimitGroupbuy(boolean limit) {
			limitGroupbuy = limit;
		}
	}

	public static class SearchBound {
		private LatLonPoint center;
		private int radius;
		private boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		List<Places.Place> found = new ArrayList<Places.Place>();
		if (!q.limitDiscount && !q.limitGroupbuy) {
			for (Places.Place p : Places.all()) {
				if (p.inCity(q.city) && (p.name.contains(q.keyword) || p.address.contains(q.keyword))
						&& (bound == null || Places.distance(bound.center, p.point) <= bound.radius)) {
					found.add(p);
				}
			}
		}
		if (bound != null && bound.distanceSort) {
			final LatLonPoint c = bound.center;
			Collections.sort(found, new Comparator<Places.Place>() {
				@Override
				public int compare(Places.Place a, Places.Place b) {
					return Double.compare(Places.distance(c, a.point), Places.distance(c, b.point));
				}
			});
		}
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int from = q.pageNum * q.pageSize;
		for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
			page.add(new PoiItem(found.get(i).name, found.get(i).point));
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(new PoiResult(q, page), 0);
			}
		});
	}
}
