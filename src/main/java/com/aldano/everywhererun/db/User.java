/*
 * Holds one row of the user table in memory, together with the column names, column positions and
 * create-table SQL that define that table, so the schema and the code reading it share the same
 * constants. Booleans and the last-login date are stored in integer columns declared not null,
 * while the text columns may be null. toString prints every field except the password and session
 * id, which always appear as ***.
 */
package com.aldano.everywhererun.db;

import java.util.Date;

public class User{
	
	//db table name
	public static final String DATABASE_TABLE_USER = "user";
	
	//user table column variable names
	public static final String KEY_USER_ID = "user_id";
	/**
	 * Every name here, including KEY_USER_ID above, is joined verbatim into
	 * DATABASE_CREATE_TABLE_USER at the end of the class, so renaming one changes the column the
	 * table is created with.
	 */
	public static final String KEY_USER_FULLNAME = "user_fullname";
	public static final String KEY_USER_EMAIL = "user_email";
	public static final String KEY_USER_PASSWORD = "user_password";
	public static final String KEY_USER_SESSIONID = "user_sessionid";
	public static final String KEY_USER_IS_TRAINER = "user_is_trainer";
	public static final String KEY_USER_PICTURE = "user_picture";
	public static final String KEY_USER_LASTLOGIN = "user_lastlogin";
	public static final String KEY_USER_CONSENT = "user_consent";
	public static final String KEY_USER_CITY = "user_city";
	public static final String KEY_USER_IS_FIDAL = "user_is_fidal";
	
	//user table columns id
	public static final int USER_ID_COLUMN = 0;
	/**
	 * Positions 0 to 10 follow the order in which DATABASE_CREATE_TABLE_USER lists the columns and
	 * the order of the constructor's parameters; a new column has to go in at the same place in
	 * all three, or a read by position picks up the wrong value.
	 */
	public static final int USER_FULLNAME_COLUMN = 1;
	public static final int USER_EMAIL_COLUMN = 2;
	public static final int USER_PASSWORD_COLUMN = 3;
	public static final int USER_SESSIONID_COLUMN = 4;
	public static final int USER_IS_TRAINER_COLUMN = 5;
	public static final int USER_PICTURE_COLUMN = 6;
	public static final int USER_LASTLOGIN_COLUMN = 7;
	public static final int USER_CONSENT_COLUMN = 8;
	public static final int USER_CITY_COLUMN = 9;
	public static final int USER_IS_FIDAL_COLUMN = 10;
	
	/**
	 * Backs the integer primary key autoincrement column.
	 */
	private long user_id;
	private String user_fullname;
	private String user_email;
	private String user_password;
	private String user_sessionid;
	private boolean user_is_trainer;
	private String user_picture;
	/**
	 * Kept as a java.util.Date here but declared as an integer not null column in the table.
	 */
	private Date user_lastlogin;
	private boolean user_consent;
	private String user_city;
	private boolean user_is_fidal;
	
	public User(long user_id, String user_fullname, String user_email, String user_password, String user_sessionid,
			boolean user_is_trainer, String user_picture, Date user_lastlogin, boolean user_consent, String user_city,
			boolean user_is_fidal) {
		super();
		this.user_id = user_id;
		this.user_fullname = user_fullname;
		this.user_email = user_email;
		this.user_password = user_password;
		this.user_sessionid = user_sessionid;
		this.user_is_trainer = user_is_trainer;
		this.user_picture = user_picture;
		// Keeps the caller's Date object itself rather than a copy, so changing that object later
		// also changes this user's last login; the getter hands out that same object.
		this.user_lastlogin = user_lastlogin;
		this.user_consent = user_consent;
		this.user_city = user_city;
		this.user_is_fidal = user_is_fidal;
	}
	
	public String getUser_city() {
		return user_city;
	}
	public String getUser_email() {
		return user_email;
	}
	public String getUser_fullname() {
		return user_fullname;
	}
	public long getUser_id() {
		return user_id;
	}
	public Date getUser_lastlogin() {
		return user_lastlogin;
	}
	public String getUser_password() {
		return user_password;
	}
	public String getUser_picture() {
		return user_picture;
	}
	public String getUser_sessionid() {
		return user_sessionid;
	}
	
	public boolean isUser_consent() {
		return user_consent;
	}
	
	/**
	 * The getter drops the is_ of the field name, while setUser_is_fidal keeps it; the trainer
	 * flag follows the same split between getter and setter names.
	 */
	public boolean isUser_fidal() {
		return user_is_fidal;
	}
	
	public boolean isUser_trainer() {
		return user_is_trainer;
	}

	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}
	
	public void setUser_consent(boolean user_consent) {
		this.user_consent = user_consent;
	}
	
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public void setUser_fullname(String user_fullname) {
		this.user_fullname = user_fullname;
	}
	
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUser_is_fidal(boolean user_is_fidal) {
		this.user_is_fidal = user_is_fidal;
	}

	public void setUser_is_trainer(boolean user_is_trainer) {
		this.user_is_trainer = user_is_trainer;
	}

	public void setUser_lastlogin(Date user_lastlogin) {
		this.user_lastlogin = user_lastlogin;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public void setUser_picture(String user_picture) {
		this.user_picture = user_picture;
	}

	public void setUser_sessionid(String user_sessionid) {
		this.user_sessionid = user_sessionid;
	}
	
	/**
	 * Password and session id are replaced by *** whatever they hold, including null; the other
	 * fields go through string concatenation, so a null one prints as null.
	 */
	@Override
	public String toString() {
		return "User [user_id = " + user_id + ", user_fullname = " + user_fullname + ", user_email = " + user_email
				+ ", user_password = ***, user_sessionid = ***"
				+ ", user_is_trainer = " + user_is_trainer + ", user_picture = " + user_picture + ", user_lastlogin = "
				+ user_lastlogin + ", user_consent = " + user_consent + ", user_city = " + user_city
				+ ", user_is_fidal = " + user_is_fidal + "]";
	}

	//database users table sql create statement creation
	public static final String DATABASE_CREATE_TABLE_USER =
								  "create table " + DATABASE_TABLE_USER
								  + "("
								  + KEY_USER_ID + " integer primary key autoincrement, "
								  + KEY_USER_FULLNAME + " text, "
								  + KEY_USER_EMAIL + " text, "
								  + KEY_USER_PASSWORD + " text, "
								  + KEY_USER_SESSIONID + " text, "
								  + KEY_USER_IS_TRAINER + " integer not null, "
								  + KEY_USER_PICTURE + " text, "
								  + KEY_USER_LASTLOGIN + " integer not null, "
								  + KEY_USER_CONSENT + " integer not null, "
								  + KEY_USER_CITY + " text, "						  
								  + KEY_USER_IS_FIDAL + " integer not null);";
}
