package com.aldano.everywhererun.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Maps one row of the userprofileItem table. A new item is dated now, with the same default
 * birth date the profile screen shows when no profile exists.
 */
public class UserProfileItem {

	private long id;
	/**
	 * A new item is dated at construction. The full constructor replaces that date.
	 */
	private Date insertDate = new Date();
	/**
	 * Calendar months count from 0, so month 1 is February: the default is 1 February 2001 at
	 * local midnight.
	 */
	private Date birthDate = new GregorianCalendar(2001, 1, 1).getTime();
	private double weight;
	private double height;
	private boolean sex;
	private boolean deleted;
	private boolean sync;
	private long externalId;

	public UserProfileItem() {

	}

	public UserProfileItem(long id, Date insertDate, Date birthDate, double weight, double height, boolean sex,
			boolean deleted, boolean sync, long externalId) {
		this.id = id;
		this.insertDate = insertDate;
		this.birthDate = birthDate;
		this.weight = weight;
		this.height = height;
		this.sex = sex;
		this.deleted = deleted;
		this.sync = sync;
		this.externalId = externalId;
	}

	public long getId() {
		return id;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	/** The birth date in the MM/dd/yyyy form the web service takes. */
	public String getBirthDate() {
		// SimpleDateFormat is not thread-safe, which is why a new one is made on each call instead
		// of a shared static one.
		return new SimpleDateFormat("MM/dd/yyyy").format(birthDate);
	}

	public Date getBirthDateFromDate() {
		return birthDate;
	}

	/** @param birthDate a date written MM/dd/yyyy; an unreadable one leaves the date as it was */
	public void setBirthDate(String birthDate) {
		try {
			// Parsing is lenient, so "13/01/2000" rolls over to January 2001. A null string throws
			// NullPointerException, which this catch does not handle.
			this.birthDate = new SimpleDateFormat("MM/dd/yyyy").parse(birthDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/** @return true for a female user */
	public boolean getSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public long getExternalId() {
		return externalId;
	}

	public void setExternalId(long externalId) {
		this.externalId = externalId;
	}
}
