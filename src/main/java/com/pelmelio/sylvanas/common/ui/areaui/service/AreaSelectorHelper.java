/*
 * Loads every area row into memory in the constructor. The popup is built on the first
 * showSelector call and reused after that. Each list is filled from names(col), which filters the
 * rows by the items checked in the lists to its left, and fill checks the first entry so every
 * list has a selection. The province list must therefore be filled before the city list, and the
 * city list before the district list.
 */
package com.pelmelio.sylvanas.common.ui.areaui.service;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmelio.sylvanas.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker shown as a bottom popup. The areas come from res/raw/area.txt,
 * one line per district: province,city,district,zip. Choosing a province or city refills the
 * lists to its right; the confirm button hands the checked names and the zip to OnSelectDone.
 */
public class AreaSelectorHelper {

	public interface OnSelectDone {
		void onSelectDone(String provinceName, String cityName, String districtName, String zipCode);
	}

	private Activity ctx;
	private OnSelectDone onSelectDone;
	private List<String[]> areas = new ArrayList<String[]>();
	private PopupWindow popupWindow;
	private ListView lvProvince;
	private ListView lvCity;
	private ListView lvDistrict;

	public AreaSelectorHelper(Activity ctx, OnSelectDone onSelectDone) {
		this.ctx = ctx;
		this.onSelectDone = onSelectDone;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ctx.getResources().openRawResource(R.raw.area), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// Blank lines are skipped.
					areas.add(line.trim().split(","));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showSelector(View parent) {
		if (popupWindow == null) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.areaui_selector, null);
			lvProvince = (ListView) view.findViewById(R.id.lvProvince);
			lvCity = (ListView) view.findViewById(R.id.lvCity);
			lvDistrict = (ListView) view.findViewById(R.id.lvDistrict);
			AdapterView.OnItemClickListener onPick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
					// Choosing a province refills the cities, which checks the first city; the
					// districts are then refilled for that city.
					if (lv == lvProvince) {
						fill(lvCity, 1);
					}
					// A district click only changes the check; nothing is refilled.
					if (lv != lvDistrict) {
						fill(lvDistrict, 2);
					}
				}
			};
			lvProvince.setOnItemClickListener(onPick);
			lvCity.setOnItemClickListener(onPick);
			view.findViewById(R.id.bnConfirm).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
					// names(3) holds the zip of the checked district.
					onSelectDone.onSelectDone(checked(lvProvince), checked(lvCity),
							checked(lvDistrict), names(3).get(0));
				}
			});
			fill(lvProvince, 0);
			fill(lvCity, 1);
			fill(lvDistrict, 2);
			// The true argument makes the popup focusable, so it receives the Back key and touches
			// on its lists.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background lets a touch outside close the popup.
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private String checked(ListView lv) {
		return (String) lv.getItemAtPosition(lv.getCheckedItemPosition());
	}

	/** Distinct values of column col in the rows matching the names checked to its left. */
	private List<String> names(int col) {
		List<String> names = new ArrayList<String>();
		for (String[] row : areas) {
			// A test col < n skips the filter for column n-1 and beyond. For example, names(1)
			// keeps only rows whose province equals the checked one and lists each of their cities
			// once.
			if ((col < 1 || row[0].equals(checked(lvProvince)))
					&& (col < 2 || row[1].equals(checked(lvCity)))
					&& (col < 3 || row[2].equals(checked(lvDistrict)))
					&& !names.contains(row[col])) {
				names.add(row[col]);
			}
		}
		return names;
	}

	private void fill(ListView lv, int col) {
		lv.setAdapter(new ArrayAdapter<String>(ctx,
				android.R.layout.simple_list_item_single_choice, names(col)));
		// Checking item 0 gives each list a default, so names() for the next column always has a
		// checked value to match.
		lv.setItemChecked(0, true);
	}
}
