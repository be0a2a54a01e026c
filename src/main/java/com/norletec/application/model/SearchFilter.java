/*
 * Reads a filter definition from the "filter" object of a JSON document, given either as text or
 * as a parsed JSONObject; both factories run the same steps. The constructor sets an empty tag, an
 * empty label and an empty list. These are what a null input or any caught exception leaves
 * behind.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchFilter implements Serializable
{

	private String	tag;
	private String	label;
	private ArrayList<CategoryBean>	filters;

	public SearchFilter()
	{
		this.tag = "";
		this.label = "";
		this.filters = new ArrayList<CategoryBean>();
	}

	public static SearchFilter fromJsonString(String filtersJson)
	{

		SearchFilter filterBean = new SearchFilter();

		try {
			if (filtersJson != null) {
				JSONObject json = new JSONObject(filtersJson);
				JSONObject jfilter = json.getJSONObject("filter");

				ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
				String tag = "";
				String name = "";

				if (jfilter.has("tag")) tag = jfilter.getString("tag");
				if (jfilter.has("label")) name = jfilter.getString("label");
				// The list is read only when "label" exists, even though CategoryBean.listFromJson
				// receives the whole filter object, so a filter with only a tag gets an empty
				// list.
				if (jfilter.has("label")) list = CategoryBean.listFromJson(jfilter);

				// Nothing is assigned until every read has succeeded, so a failure never leaves
				// some values read and others defaulted.
				filterBean.setLabel(name);
				filterBean.setTag(tag);
				filterBean.setFilters(list);

			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return filterBean;
	}

	public static SearchFilter fromJson(JSONObject json)
	{

		SearchFilter filterBean = new SearchFilter();

		try {
			if (json != null) {
				JSONObject jfilter = json.getJSONObject("filter");

				ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
				String tag = "";
				String name = "";

				if (jfilter.has("tag")) tag = jfilter.getString("tag");
				if (jfilter.has("label")) name = jfilter.getString("label");
				if (jfilter.has("label")) list = CategoryBean.listFromJson(jfilter);

				filterBean.setLabel(name);
				filterBean.setTag(tag);
				filterBean.setFilters(list);

			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return filterBean;
	}

	public String getLabel()
	{
		return label;
	}

	public ArrayList<CategoryBean> getFilters()
	{
		return filters;
	}

	public String getTag()
	{
		return tag;
	}

	public void setLabel(String name)
	{
		this.label = name;
	}

	public void setFilters(ArrayList<CategoryBean> list)
	{
		this.filters = list;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
}
