package com.telnonor.trainerws.json.pojos;

/**
 * The user's totals over the stored results, shown by the dashboard: the totals of a
 * ResultsResponse, without an id list.
 */
public class DashBoardResponse extends ResultsResponse {
}
