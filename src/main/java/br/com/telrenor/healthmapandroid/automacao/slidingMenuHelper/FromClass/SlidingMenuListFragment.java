package br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.FromClass;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListAdapter;
import br.com.telrenor.healthmapandroid.automacao.slidingMenuHelper.SlidingMenuListItem;
import br.com.telrenor.healthmapandroid_Dor.R;

/**
 * The list inside the sliding menu: the items of SlidingMenuList, rebuilt on every resume so that
 * the level, risks, chat counter and selection are current; a click goes to the menu's builder.
 */
public class SlidingMenuListFragment extends ListFragment {

	private SlidingMenuBuilderBase menuBuilder;

	public void setMenuBuilder(SlidingMenuBuilderBase menuBuilder) {
		this.menuBuilder = menuBuilder;
	}

	@Override
	public void onResume() {
		super.onResume();
		setListAdapter(new SlidingMenuListAdapter(getActivity(), R.layout.drawer_list_item_normal,
				SlidingMenuList.getSlidingMenu(getActivity())));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (menuBuilder != null) {
			menuBuilder.onListItemClick((SlidingMenuListItem) l.getItemAtPosition(position));
		}
	}
}
