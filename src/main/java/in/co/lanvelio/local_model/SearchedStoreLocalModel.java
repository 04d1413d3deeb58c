package in.co.lanvelio.local_model;

/**
 * One store search result: a store location row joined with its store's name.
 */
public class SearchedStoreLocalModel {

	private int primary_key_id;
	/**
	 * Server id of the store location.
	 */
	private int id;
	private String location;
	private String name;

	public SearchedStoreLocalModel() {
	}

	public void setPrimary_key_id(int primary_key_id) {
		this.primary_key_id = primary_key_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
