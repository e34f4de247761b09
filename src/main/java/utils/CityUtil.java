/*
 * Lookups over the province string array, whose comma-separated entries hold a name at index 0 and
 * an id at index 1; each method splits the whole array again on every call.
 */
package utils;

import android.content.Context;
import android.twohou.com.R;

import java.util.HashMap;

public class CityUtil {
	
		public static String getProvinceByType(String mValue, Context context, int type) {
			
			String[] mArray = context.getResources().getStringArray(R.array.twohou_province);
			
			int num = mArray.length;
			
			// Both maps are built in one pass: ids finds the name for an id, names finds the id
			// for a name; a repeated key keeps the last entry.
			HashMap<String, String> ids = new HashMap<String, String>();
			HashMap<String, String> names = new HashMap<String, String>();
			
			for(int i=0; i<num; i++) {
				String[] item = mArray[i].split(",");
				ids.put(item[1], item[0]);
				
				names.put(item[0], item[1]);
			}
			
			String result = "";
			
			// Type 0 maps an id to a name and type 1 a name to an id; a missing key gives null,
			// and any other type gives the empty string.
			if(type==0) {
				result = ids.get(mValue);
			} else if(type==1) {
				result = names.get(mValue);
			}
			
			return result;
			
		}


	public static String[] getProvinceNode(String provID, Context context) {

		String[] mArray = context.getResources().getStringArray(R.array.twohou_province);

		int num = mArray.length;

		// All four slots stay null when no entry's id matches; a match returns the split entry
		// instead.
		String[] result = new String[4];

		for(int i=0; i<num; i++) {
			String[] tmp = mArray[i].split(",");

			if( provID.equals( tmp[1] ) ) {
				result = tmp;
				break;
			}
		}

		return result;

	}


	public static String getProvinceID(String provName, Context context) {

		String[] mArray = context.getResources().getStringArray(R.array.twohou_province);

		int num = mArray.length;

		// Returned when no entry's name (tmp[0]) occurs inside provName.
		String result = "15";


		for(int i=0; i<num; i++) {

			String[] tmp = mArray[i].split(",");

			// Substring match on the name, and the first entry found wins; its id (tmp[1]) is returned.
			if( provName.indexOf( tmp[0] ) >=0 ) {
				result = tmp[1];
				break;
			}

		}

		return result;

	}


	public static String getProvinceFromAddress(Context context, String addressFull) {

		String[] names = context.getResources().getStringArray(R.array.twohou_province);

		int num = names.length;

		String result = "";

		for(int i=0; i<num; i++) {

			String[] tmp = names[i].split(",");
			String mName = tmp[0];

			// The first entry in array order whose name appears anywhere in the address wins; the
			// empty string means none did.
			if( addressFull.indexOf( mName ) >=0 ) {
				result = mName;
				break;
			}

		}

		return result;

	}
}
