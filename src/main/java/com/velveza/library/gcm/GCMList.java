package com.velveza.library.gcm;

import java.util.ArrayList;

/**
 * The saved push registrations as Gson writes them: {"total":n,"items":[{"hostId":..,"regId":..}]}.
 */
public class GCMList {
	private int total;
	private ArrayList<GCMData> items = new ArrayList<GCMData>();

	public void setItems(ArrayList<GCMData> items) {
		this.items = items;
		this.total = items.size();
	}
}
