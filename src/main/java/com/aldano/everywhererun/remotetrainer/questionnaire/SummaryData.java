package com.aldano.everywhererun.remotetrainer.questionnaire;

import java.util.List;

/**
 * The summary rows shown to the user together with the request sent to the trainer.
 */
public class SummaryData
{
	private final List<SummaryText> summaryTextList;

	private final WSWizardData userRequest;

	/**
	 * Both values are kept as given; the list is not copied, so later changes to it show here.
	 */
	public SummaryData(List<SummaryText> summaryTextList, WSWizardData userRequest)
	{
		this.summaryTextList = summaryTextList;
		this.userRequest = userRequest;
	}

	public List<SummaryText> getSummaryTextList()
	{
		return summaryTextList;
	}

	public WSWizardData getUserRequest()
	{
		return userRequest;
	}
}
