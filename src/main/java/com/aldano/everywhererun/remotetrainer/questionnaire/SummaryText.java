package com.aldano.everywhererun.remotetrainer.questionnaire;

/**
 * One row of the request summary: a question title and the answer shown for it.
 */
public class SummaryText
{
	private final String itemTitle;

	private final String itemValue;

	/**
	 * Title and value are kept as given; nothing here rejects null.
	 */
	public SummaryText(String itemTitle, String itemValue)
	{
		this.itemTitle = itemTitle;
		this.itemValue = itemValue;
	}

	public String getItemTitle()
	{
		return itemTitle;
	}

	public String getItemValue()
	{
		return itemValue;
	}
}
