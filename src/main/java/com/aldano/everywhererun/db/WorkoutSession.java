/*
 * Describes one workout session both as a row of the SQLite table "workout_session" and as a JSON
 * object that Jackson reads and writes. The KEY_ constants name the table's columns, the _COLUMN
 * constants give each column's position in a cursor, and the create statement defines the table
 * itself. The fields hold one row's values plus a list of nested repetitions that exists only on
 * the JSON side. Two ids live side by side: the local row id and an external id that is exchanged
 * under its own JSON name.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * JSON keys with no matching property are skipped instead of failing the whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutSession {

	/**
	 * These strings must match the column names in the create statement below, since they are used
	 * as keys into that table.
	 */
	public static final String KEY_WSESSION_ID = "wsession_id";
	public static final String KEY_WSESSION_WGROUP_ID = "wsession_wgroup_id";
	public static final String KEY_WSESSION_NAME = "wsession_name";
	public static final String KEY_WSESSION_DESCRIPTION = "wsession_description";
	public static final String KEY_WSESSION_CREATION_TIME = "wsession_creation_time";
	public static final String KEY_WSESSION_DONE = "wsession_done";
	public static final String KEY_WSESSION_SEQ = "wsession_seq";
	public static final String KEY_WSESSION_EXTERNAL_ID = "wsession_external_id";
	public static final String KEY_WSESSION_DELETED = "wsession_deleted";
	public static final String KEY_WSESSION_SYNC = "wsession_sync";
	public static final String KEY_WSESSION_WGROUP_EXT_ID = "wsession_wgroup_ext_id";

	public static final String DATABASE_TABLE_WORKOUT_SESSION = "workout_session";
	/**
	 * The indexes follow the order of columns in the create statement, not the order of these
	 * constants, which is why the external id is 2 and the name is 3. Adding or moving a column in
	 * the statement means renumbering every index after it.
	 */
	public static final int WSESSION_ID_COLUMN = 0;
	public static final int WSESSION_WGROUP_ID_COLUMN = 1;
	public static final int WSESSION_NAME_COLUMN = 3;
	public static final int WSESSION_DESCRIPTION_COLUMN = 4;
	public static final int WSESSION_CREATION_TIME_COLUMN = 5;
	public static final int WSESSION_DONE_COLUMN = 6;
	public static final int WSESSION_SEQ_COLUMN = 7;
	public static final int WSESSION_DELETED_COLUMN = 8;
	public static final int WSESSION_EXTERNAL_ID_COLUMN = 2;
	public static final int WSESSION_SYNC_COLUMN = 9;
	public static final int WSESSION_WGROUP_EXT_ID_COLUMN = 10;
	/**
	 * SQLite has no boolean or date type, so the done, deleted and sync flags and the creation
	 * time are integer columns. The external ids, flags and sync state default to 0 when an insert
	 * leaves them out.
	 */
	public static final String DATABASE_CREATE_TABLE_WORKOUT_SESSION = "create table workout_session("
			+ "wsession_id integer primary key autoincrement, "
			+ "wsession_wgroup_id integer not null, "
			+ "wsession_external_id integer not null default 0, "
			+ "wsession_name text not null, "
			+ "wsession_description text, "
			+ "wsession_creation_time integer not null, "
			+ "wsession_done integer not null default 0, "
			+ "wsession_seq integer not null, "
			+ "wsession_deleted integer not null default 0, "
			+ "wsession_sync integer not null default 0, "
			+ "wsession_wgroup_ext_id integer not null default 0);";

	/**
	 * The local autoincrement id is sent as "clientSessionId", while the external id below is sent
	 * as "wsessionId".
	 */
	@JsonProperty("clientSessionId")
	private long wsession_id;

	private long wsession_wgroup_id;

	@JsonProperty("wsessionId")
	private long wsession_external_id;

	@JsonProperty("wsessionName")
	private String wsession_name;

	@JsonProperty("wsessionDescription")
	private String wsession_description;

	@JsonProperty("wsessionCreationTime")
	private Date wsession_creation_time;

	/**
	 * Kept as an int, not a boolean, and like the sync flag it carries no explicit JSON name.
	 */
	private int wsession_done;

	@JsonProperty("wsessionSeq")
	private int wsession_seq;

	@JsonProperty("wsessionDeleted")
	private boolean wsession_deleted;

	private boolean wsession_sync;

	@JsonProperty("wsessionWgroupId")
	private long wsession_wgroup_ext_id;

	/**
	 * Filled only from JSON or through its setter; it has no column in the table.
	 */
	@JsonProperty("listOfRepetition")
	private List<WorkoutRepetition> wsession_wrepetitionList;

	/**
	 * Jackson needs this no-argument constructor to create instances before it sets the fields.
	 */
	public WorkoutSession() {

	}

	public Date getWsession_creation_time() {
		return wsession_creation_time;
	}

	public String getWsession_description() {
		return wsession_description;
	}

	public int getWsession_done() {
		return wsession_done;
	}

	public long getWsession_external_id() {
		return wsession_external_id;
	}

	public long getWsession_id() {
		return wsession_id;
	}

	public String getWsession_name() {
		return wsession_name;
	}

	public int getWsession_seq() {
		return wsession_seq;
	}

	public long getWsession_wgroup_ext_id() {
		return wsession_wgroup_ext_id;
	}

	public long getWsession_wgroup_id() {
		return wsession_wgroup_id;
	}

	public List<WorkoutRepetition> getWsession_wrepetitionList() {
		return wsession_wrepetitionList;
	}

	public boolean isWsession_deleted() {
		return wsession_deleted;
	}

	public boolean isWsession_sync() {
		return wsession_sync;
	}

	public void setWsession_creation_time(Date wsession_creation_time) {
		this.wsession_creation_time = wsession_creation_time;
	}

	public void setWsession_deleted(boolean wsession_deleted) {
		this.wsession_deleted = wsession_deleted;
	}

	public void setWsession_description(String wsession_description) {
		this.wsession_description = wsession_description;
	}

	public void setWsession_done(int wsession_done) {
		this.wsession_done = wsession_done;
	}

	public void setWsession_external_id(long wsession_external_id) {
		this.wsession_external_id = wsession_external_id;
	}

	public void setWsession_id(long wsession_id) {
		this.wsession_id = wsession_id;
	}

	public void setWsession_name(String wsession_name) {
		this.wsession_name = wsession_name;
	}

	public void setWsession_seq(int wsession_seq) {
		this.wsession_seq = wsession_seq;
	}

	public void setWsession_sync(boolean wsession_sync) {
		this.wsession_sync = wsession_sync;
	}

	public void setWsession_wgroup_ext_id(long wsession_wgroup_ext_id) {
		this.wsession_wgroup_ext_id = wsession_wgroup_ext_id;
	}

	public void setWsession_wgroup_id(long wsession_wgroup_id) {
		this.wsession_wgroup_id = wsession_wgroup_id;
	}

	public void setWsession_wrepetitionList(List<WorkoutRepetition> wsession_wrepetitionList) {
		this.wsession_wrepetitionList = wsession_wrepetitionList;
	}

	@Override
	public String toString() {
		// Concatenates every field, so the repetition list contributes each element's own
		// toString, or "null" when unset.
		return "WorkoutSession [wsession_id = " + wsession_id + ", wsession_wgroup_id = " + wsession_wgroup_id
				+ ", wsession_external_id = " + wsession_external_id + ", wsession_name = " + wsession_name
				+ ", wsession_description = " + wsession_description + ", wsession_creation_time = "
				+ wsession_creation_time + ", wsession_done = " + wsession_done + ", wsession_seq = " + wsession_seq
				+ ", wsession_deleted = " + wsession_deleted + ", wsession_sync = " + wsession_sync
				+ ", wsession_wgroup_ext_id = " + wsession_wgroup_ext_id + ", wsession_wrepetitionList = "
				+ wsession_wrepetitionList + "]";
	}

	/**
	 * Takes one value per table column in the create statement's order and leaves the repetition
	 * list null.
	 */
	public WorkoutSession(long wsession_id, long wsession_wgroup_id, long wsession_external_id,
			String wsession_name, String wsession_description, Date wsession_creation_time, int wsession_done,
			int wsession_seq, boolean wsession_deleted, boolean wsession_sync, long wsession_wgroup_ext_id) {
		super();
		this.wsession_id = wsession_id;
		this.wsession_wgroup_id = wsession_wgroup_id;
		this.wsession_external_id = wsession_external_id;
		this.wsession_name = wsession_name;
		this.wsession_description = wsession_description;
		this.wsession_creation_time = wsession_creation_time;
		this.wsession_done = wsession_done;
		this.wsession_seq = wsession_seq;
		this.wsession_deleted = wsession_deleted;
		this.wsession_sync = wsession_sync;
		this.wsession_wgroup_ext_id = wsession_wgroup_ext_id;

	}

}
