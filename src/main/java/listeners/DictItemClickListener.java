package listeners;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.talmevan.wordstudy.ChooseDictView;

/**
 * A row of ChooseDictView: saves its file as the dictionary to use; DictView reads it on return.
 */
public class DictItemClickListener implements AdapterView.OnItemClickListener {
	private ChooseDictView view;

	public DictItemClickListener(ChooseDictView view) {
		this.view = view;
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		view.prefs.edit().putString("lastusedict", (String) view.items.get(position).get("file")).commit();
		view.setResult(Activity.RESULT_OK);
		view.finish();
	}
}
