package com.telmetra.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.telmetra.android.R;
import com.telmetra.android.adapter.CollectionListviewAdapter;
import com.telmetra.android.db.CollectionDao;
import com.telmetra.android.model.HotelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One favourites tab: the saved places of one keyword, with a delete mode.
 */
public class CollectionHotelFragment extends Fragment implements
		CollectionListviewAdapter.OnCheckIconClickListener, View.OnClickListener {

	private static final String ARG_KEYWORD = "keyword";

	private ListView lvCollection;
	private Button btnDelete;
	private List<HotelInfo> infoList = new ArrayList<HotelInfo>();
	private boolean isEdit = false;

	public static CollectionHotelFragment newInstance(String keyword) {
		CollectionHotelFragment fragment = new CollectionHotelFragment();
		Bundle args = new Bundle();
		args.putString(ARG_KEYWORD, keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collection, container, false);
		lvCollection = view.findViewById(R.id.lv_collection);
		btnDelete = view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		resetData(isEdit);
		return view;
	}

	/**
	 * Reloads this keyword's favourites, with the check areas and the delete control shown in
	 * edit mode and hidden otherwise. Nothing is checked afterwards.
	 */
	public void resetData(boolean isEdit) {
		this.isEdit = isEdit;
		// Before its view exists the mode is only kept; onCreateView loads the list with it.
		if (lvCollection == null) {
			return;
		}
		infoList = new CollectionDao(getActivity()).queryData(getArguments().getString(ARG_KEYWORD));
		for (HotelInfo info : infoList) {
			info.setCheckVisible(isEdit);
		}
		lvCollection.setAdapter(new CollectionListviewAdapter(getActivity(), infoList, this));
		btnDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(int position, boolean isCheck) {
		infoList.get(position).setChecked(isCheck);
	}

	// 删除选中的收藏
	@Override
	public void onClick(View v) {
		CollectionDao dao = new CollectionDao(getActivity());
		for (HotelInfo info : infoList) {
			if (info.isChecked()) {
				dao.deleteData(info);
			}
		}
		resetData(isEdit);
	}
}
