/*
 * Builds nested lists and maps as plain Java collections, ready for JSONBuilder. A builder holds
 * either a list or a map, depending on which factory made it. createChild appends a fresh map to
 * this builder's list and returns a builder for it. That child's finish fires its callback and
 * hands back the parent, so calls can chain back up.
 */
package com.cyvevex.webviewframework.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBuilder {
	private DataBuilder parent;
	private List<Object> items;
	private Map<String, Object> map;
	private DataBuilderCallback callback;
	
	public static interface DataBuilderCallback {
		void onBuild(DataBuilder data);
	}
	
	public static DataBuilder createList() {
		DataBuilder builder = new DataBuilder();
		builder.items = new ArrayList<Object>();
		return builder;
	}
	
	public static DataBuilder createMap() {
		DataBuilder builder = new DataBuilder();
		builder.map = new HashMap<String, Object>();
		return builder;
	}
	
	public DataBuilder add(Object value) {
		items.add(value);
		return this;
	}
	
	public DataBuilder put(String key, Object value) {
		map.put(key, value);
		return this;
	}
	
	public void setCallback(DataBuilderCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Needs a builder from createList, because add writes to items, which only createList sets.
	 */
	public DataBuilder createChild() {
		DataBuilder builder = DataBuilder.createMap();
		builder.parent = this;
		add(builder.map);
		return builder;
	}

	public DataBuilder finish() {
		if (callback != null)
			callback.onBuild(this);
		// Returns null on a top-level builder, because only createChild sets parent.
		return parent;
	}
	
	public List<Object> getItems() {
		return items;
	}
}
