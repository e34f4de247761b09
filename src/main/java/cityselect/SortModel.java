package cityselect;

/**
 * One row of the city list: a city, or a province (empty city id), and its index letter.
 */
public class SortModel {

	private String name;
	private String cityID;
	private String provID;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getProvID() {
		return provID;
	}

	public void setProvID(String provID) {
		this.provID = provID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
