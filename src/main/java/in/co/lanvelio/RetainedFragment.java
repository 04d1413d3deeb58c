package in.co.lanvelio;

import android.app.Fragment;
import android.os.Bundle;

import in.co.lanvelio.models.ShopItemForShoppingItemHistoryActivity;

/**
 * Fragment without a view that keeps the history items across configuration changes.
 */
public class RetainedFragment extends Fragment {

	private ShopItemForShoppingItemHistoryActivity[] data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the recreated activity finds this same instance and its data by tag.
		setRetainInstance(true);
	}

	public void setData(ShopItemForShoppingItemHistoryActivity[] data) {
		this.data = data;
	}

	public ShopItemForShoppingItemHistoryActivity[] getData() {
		return data;
	}
}
