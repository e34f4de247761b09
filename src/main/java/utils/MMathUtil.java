/*
 * Numeric helpers: array min, max and average, half-up rounding, random ints, and a
 * latitude-longitude box around a point.
 */
package utils;

import java.math.BigDecimal;

public class MMathUtil {
	
	public static int getMaxInt(int[] parm) {
		
		// Seeding from parm[0] makes an empty array throw ArrayIndexOutOfBoundsException.
		int maxNum = parm[0];
		
		int len = parm.length;
		for(int i=0; i<len; i++) {
			if(parm[i]>maxNum) {
				maxNum = parm[i];
			}
		}
		
		return maxNum;
		
	}
	
	
	public static int getMinInt(int[] parm) {
		
		int minNum = parm[0];
		
		int len = parm.length;
		for(int i=0; i<len; i++) {
			if(parm[i]<minNum) {
				minNum = parm[i];
			}
		}
		
		return minNum;
		
	}
	
	
	public static double getAverageDouble(double[] parm) {
		
		float sum = 0;
		
		int num = parm.length;
		for(int i=0; i<num; i++) {
			sum += parm[i];
		}
		
		// The sum is kept in float; an empty array gives 0/0, which is NaN.
		return sum / num;
		
	}
	
	public static double getLimitDecimalDouble(double parm, int scale) {
		
		// BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 rounds to 2.67, not
		// 2.68.
		BigDecimal bg = new BigDecimal(parm);
		
		return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		
	}
	
	public static int getRandomInt(int limitSize) {
		
		// The result lies in 0..limitSize-1.
		return (int)(Math.random()*limitSize);
		
	}
	

	public static double getMaxDouble(double[] parm) {
		
		double maxNum = parm[0];
		
		int len = parm.length;
		for(int i=0; i<len; i++) {
			if(parm[i]>maxNum) {
				maxNum = parm[i];
			}
		}
		
		return maxNum;
		
	}
	
	
	public static double getMinDouble(double[] parm) {
		
		double minNum = parm[0];
		
		int len = parm.length;
		for(int i=0; i<len; i++) {
			if(parm[i]<minNum) {
				minNum = parm[i];
			}
		}
		
		return minNum;
		
	}
	
	
	// Returns {minLat, maxLat, minLng, maxLng} of the box around a point with the given radius in metres
	public static Double[] getGeoRect(Double gx, Double gy, Float mRadius) {
		
		final Double PI = 3.14159265;
		
		Double latitude = gx;
		Double longitude = gy;
		// metres per degree of latitude
		Double degree = (24901 * 1609) / 360.0;

		double raidusMile = mRadius;


		// degree is 24901 * 1609 / 360, about 111294 m, so a 1000 m radius spans about 0.009
		// degrees of latitude.
		Double dpmLat = 1 / degree;

		Double radiusLat = dpmLat * raidusMile;
		Double minLat = latitude - radiusLat;
		Double maxLat = latitude + radiusLat;

		// A degree of longitude shrinks by cos(latitude); at 60 degrees it halves, so the
		// longitude span doubles.
		Double mpdLng = degree * Math.cos(latitude * (PI / 180));
		Double dpmLng = 1 / mpdLng;
		Double radiusLng = dpmLng * raidusMile;
		Double minLng = longitude - radiusLng;
		Double maxLng = longitude + radiusLng;

		return new Double[]{minLat, maxLat, minLng, maxLng};
	}
}
